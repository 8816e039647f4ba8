package com.fr.invoke;

/** Stand-in for the host's class: a reflective access failed. */
public class ReflectException extends RuntimeException {

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
