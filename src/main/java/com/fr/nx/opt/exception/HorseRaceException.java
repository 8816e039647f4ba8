/*
 * Exception for a failed comparison of original and tuned SQL; each constructor passes the
 * caller's TuningExceptionType through, so the thrower chooses the category.
 */
package com.fr.nx.opt.exception;

public class HorseRaceException extends TuningException {
    public HorseRaceException(String message, TuningExceptionType type) {
        super(message, type);
    }

    public HorseRaceException(Throwable cause, TuningExceptionType type) {
        super(cause, type);
    }

    public HorseRaceException(String message, Throwable cause, TuningExceptionType type) {
        super(message, cause, type);
    }
}
