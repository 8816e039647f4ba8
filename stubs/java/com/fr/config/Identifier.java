package com.fr.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: the key of a configuration field inside its configuration's name space. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Identifier {

    String value();
}
