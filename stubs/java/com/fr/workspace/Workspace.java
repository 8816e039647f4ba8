package com.fr.workspace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's class: a workspace, resolving the implementations registered for its APIs. */
public class Workspace {

    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();

    /** The implementation registered for the API, or null. */
    public <T> T get(Class<T> api) {
        return api.cast(apis.get(api));
    }

    void put(Class<?> api, Object implementation) {
        apis.put(api, implementation);
    }
}
