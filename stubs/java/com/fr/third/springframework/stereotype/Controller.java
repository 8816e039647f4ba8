package com.fr.third.springframework.stereotype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: marks a web controller. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Controller {
}
