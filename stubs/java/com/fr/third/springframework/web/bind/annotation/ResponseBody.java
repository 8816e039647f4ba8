package com.fr.third.springframework.web.bind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host's class: the handler's return value is written as the response body. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseBody {
}
