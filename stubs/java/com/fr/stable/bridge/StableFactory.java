package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's class: a registry of objects marked by a key.
 */
public class StableFactory {

    private static final Map<String, Object> MARKED = new ConcurrentHashMap<>();

    public static void registerMarkedObject(String key, Object value) {
        MARKED.put(key, value);
    }
}
