/*
 * Abstract base for the tuning exceptions. Each constructor mirrors an Exception constructor and
 * also stores a TuningExceptionType, which callers read through getType to get localized
 * description and tips text.
 */
package com.fr.nx.opt.exception;

public abstract class TuningException extends Exception {
    /**
     * Package-private and not final, so classes in this package can read or reassign it directly.
     */
    TuningExceptionType type;

    public TuningException(TuningExceptionType type) {
        this.type = type;
    }

    public TuningException(Throwable cause, TuningExceptionType type) {
        super(cause);
        this.type = type;
    }

    public TuningException(String message, TuningExceptionType type) {
        super(message);
        this.type = type;
    }

    public TuningExceptionType getType() {
        return type;
    }

    public TuningException(String message, Throwable cause, TuningExceptionType type) {
        super(message, cause);
        this.type = type;
    }
}
