package com.fr.third.guava.util.concurrent;

/** Stand-in for the host's class: hands on to Guava's {@link com.google.common.util.concurrent.RateLimiter}. */
public final class RateLimiter {

    private final com.google.common.util.concurrent.RateLimiter delegate;

    private RateLimiter(com.google.common.util.concurrent.RateLimiter delegate) {
        this.delegate = delegate;
    }

    /** A limiter handing out the given number of permits per second. */
    public static RateLimiter create(double permitsPerSecond) {
        return new RateLimiter(com.google.common.util.concurrent.RateLimiter.create(permitsPerSecond));
    }

    /** Blocks until a permit is free; returns the seconds slept. */
    public double acquire() {
        return delegate.acquire();
    }
}
