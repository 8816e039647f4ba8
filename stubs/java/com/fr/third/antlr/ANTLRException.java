package com.fr.third.antlr;

/**
 * Stand-in for the host's class: a formula could not be parsed.
 */
public class ANTLRException extends Exception {

    public ANTLRException(String message) {
        super(message);
    }
}
