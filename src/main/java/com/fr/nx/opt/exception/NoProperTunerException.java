/*
 * Tuning exception whose type is always UnsupportedDB, with or without a message.
 */
package com.fr.nx.opt.exception;

public class NoProperTunerException extends TuningException {

    public NoProperTunerException() {
        super(TuningExceptionType.UnsupportedDB);
    }

    public NoProperTunerException(String message) {
        super(message, TuningExceptionType.UnsupportedDB);
    }
}
