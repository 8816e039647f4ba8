package com.fr.third.guava.util.concurrent;

import java.util.concurrent.locks.Lock;

/** Stand-in for the host's class: hands on to Guava's {@link com.google.common.util.concurrent.Striped}. */
public final class Striped<L> {

    private final com.google.common.util.concurrent.Striped<L> delegate;

    private Striped(com.google.common.util.concurrent.Striped<L> delegate) {
        this.delegate = delegate;
    }

    /** Reentrant locks in the given number of stripes. */
    public static Striped<Lock> lock(int stripes) {
        return new Striped<>(com.google.common.util.concurrent.Striped.lock(stripes));
    }

    /** The stripe of the key; equal keys get the same one. */
    public L get(Object key) {
        return delegate.get(key);
    }
}
