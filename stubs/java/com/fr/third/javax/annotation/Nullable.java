package com.fr.third.javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: the element may be null. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
