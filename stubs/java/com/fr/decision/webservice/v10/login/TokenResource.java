package com.fr.decision.webservice.v10.login;

/** Stand-in for the host's class: where a request carries its login token. */
public enum TokenResource {
    COOKIE
}
