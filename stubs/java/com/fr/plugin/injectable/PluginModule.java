package com.fr.plugin.injectable;

import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host's class: the host's plug-in modules and their agents. */
public enum PluginModule {
    ExtraCore;

    /**
     * The agent of the module: no other plug-ins are installed here, so each tag holds only the
     * host's default object.
     */
    public static Object getAgent(PluginModule module) {
        return new ExtraClassManagerProvider() {
            @Override
            public <T> Set<T> getArray(String tag, T defaultValue) {
                return new HashSet<>(Collections.singleton(defaultValue));
            }
        };
    }
}
