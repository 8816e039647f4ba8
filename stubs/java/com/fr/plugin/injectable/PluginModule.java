package com.fr.plugin.injectable;

/** Stand-in for the host's class: the host's plug-in modules and their agents. */
public enum PluginModule {
    ExtraCore;

    /** The agent of the module; this host has no agents, so none. */
    public static Object getAgent(PluginModule module) {
        return null;
    }
}
