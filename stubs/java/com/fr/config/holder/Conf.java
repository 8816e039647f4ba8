package com.fr.config.holder;

import java.io.Serializable;

/** Stand-in for the host's class: a configuration value holder. */
public abstract class Conf<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract T get();

    public abstract void set(T value);
}
