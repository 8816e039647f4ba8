package com.fr.workspace;

/** Stand-in for the host's class: gives the current workspace. */
public class WorkContext {

    private static final Workspace CURRENT = new Workspace();

    public static Workspace getCurrent() {
        return CURRENT;
    }

    /** Registers the implementation the current workspace gives for a workspace API. */
    public static <T> void register(Class<T> api, T implementation) {
        CURRENT.put(api, implementation);
    }
}
