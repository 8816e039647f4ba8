/*
 * Tuning exception whose type is always UnexpectedPromotion; the no-argument constructor uses the
 * class name as its message.
 */
package com.fr.nx.opt.exception;

public class UnexpectedPromotionException extends TuningException {

    public UnexpectedPromotionException() {
        this("UnexpectedPromotionException");
    }

    public UnexpectedPromotionException(String message) {
        super(message, TuningExceptionType.UnexpectedPromotion);
    }
}
