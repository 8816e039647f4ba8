package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.SimConf;

/** Stand-in for the host's class: makes configuration value holders. */
public class Holders {

    /** A holder of a simple value (string, boolean, number) with the given default. */
    public static <T> Conf<T> simple(T defaultValue) {
        return new SimConf<>(defaultValue);
    }
}
