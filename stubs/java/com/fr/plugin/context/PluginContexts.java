package com.fr.plugin.context;

/** Stand-in for the host's class: gives the context of the running plug-in. */
public class PluginContexts {

    private static final PluginContext CURRENT = new PluginContext(PluginContexts.class.getClassLoader());

    public static PluginContext currentContext() {
        return CURRENT;
    }
}
