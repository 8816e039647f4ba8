package com.fr.plugin.injectable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's class: the host's plug-in modules, each with the agent a host program registers. */
public enum PluginModule {
    ExtraCore;

    private static final Map<PluginModule, Object> AGENTS = new ConcurrentHashMap<>();

    /** The agent registered for the module, or null. */
    public static Object getAgent(PluginModule module) {
        return AGENTS.get(module);
    }

    public static void registerAgent(PluginModule module, Object agent) {
        AGENTS.put(module, agent);
    }
}
