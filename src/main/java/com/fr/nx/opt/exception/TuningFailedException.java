/*
 * Tuning exception whose type is always TuningFailed, so its summary includes that type's extra
 * tip; the constructors take a message, a cause, or both.
 */
package com.fr.nx.opt.exception;

public class TuningFailedException extends TuningException {

    public TuningFailedException(String message) {
        super(message, TuningExceptionType.TuningFailed);
    }

    public TuningFailedException(Throwable cause) {
        super(cause, TuningExceptionType.TuningFailed);
    }

    public TuningFailedException(String message, Throwable cause) {
        super(message, cause, TuningExceptionType.TuningFailed);
    }
}
