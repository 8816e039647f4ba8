package com.fr.decision.webservice.annotation;

import com.fr.decision.webservice.v10.login.TokenResource;

/** Stand-in for the host's class: the controller's requests need a login token from the given source. */
public @interface LoginStatusChecker {

    TokenResource tokenResource();
}
