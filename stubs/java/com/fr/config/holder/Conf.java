package com.fr.config.holder;

/** Stand-in for the host's class: a configuration value holder. */
public abstract class Conf<T> {

    public abstract T get();

    public abstract void set(T value);
}
