package com.fr.third.springframework.web.bind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: binds a handler parameter to a <code>{name}</code> path segment. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PathVariable {

    String value();
}
