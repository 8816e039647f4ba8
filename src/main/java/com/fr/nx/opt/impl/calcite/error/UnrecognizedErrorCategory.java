/*
 * Fallback category that accepts every message and uses the raw message as its name and
 * description. Two instances are equal when their messages are equal.
 */
package com.fr.nx.opt.impl.calcite.error;

import java.util.Objects;

class UnrecognizedErrorCategory extends ErrorCategory {

    private final String err;

    public UnrecognizedErrorCategory(String err) {
        this.err = err;
    }

    @Override
    public String category() {
        return err;
    }

    @Override
    public boolean match(String msg) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UnrecognizedErrorCategory)) return false;
        UnrecognizedErrorCategory that = (UnrecognizedErrorCategory) o;
        return err.equals(that.err);
    }

    @Override
    public int hashCode() {
        return Objects.hash(err);
    }
}
