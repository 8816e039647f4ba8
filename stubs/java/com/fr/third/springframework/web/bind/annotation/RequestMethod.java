package com.fr.third.springframework.web.bind.annotation;

/** Stand-in for the host's class: HTTP request methods. */
public enum RequestMethod {
    GET
}
