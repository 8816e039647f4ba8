package com.fr.third.springframework.web.bind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: maps a controller or handler method to a path. */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {

    String[] value();

    RequestMethod[] method() default {};
}
