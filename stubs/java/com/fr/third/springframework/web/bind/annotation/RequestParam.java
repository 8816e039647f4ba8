package com.fr.third.springframework.web.bind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: binds a handler parameter to a request parameter. */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {

    String value();
}
