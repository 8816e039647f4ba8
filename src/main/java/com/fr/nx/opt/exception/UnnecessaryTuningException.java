/*
 * Tuning exception whose type is always UnnecessaryTuning; it always has a message.
 */
package com.fr.nx.opt.exception;

public class UnnecessaryTuningException extends TuningException {

    public UnnecessaryTuningException(String message) {
        super(message, TuningExceptionType.UnnecessaryTuning);
    }
}
