package com.fr.plugin.context;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/** Stand-in for the host's class: a plug-in's context: its class loading, resources, executors and web controllers. */
public class PluginContext {

    private final ClassLoader loader;
    private final Set<Class<?>> controllers = new CopyOnWriteArraySet<>();

    PluginContext(ClassLoader loader) {
        this.loader = loader;
    }

    /** A resource of the plug-in; a leading "/" is optional. */
    public InputStream getResourceAsStream(String name) {
        return loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }

    /** Loads a class through the plug-in's class loader. */
    public Class<?> classForName(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    public ExecutorService newSingleThreadExecutor(ThreadFactory factory) {
        return Executors.newSingleThreadExecutor(factory);
    }

    public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory factory) {
        return Executors.newSingleThreadScheduledExecutor(factory);
    }

    /** Makes a web controller of the plug-in (a {@code @Controller} with {@code @RequestMapping}s) known to the host's server. */
    public void addController(Class<?> controller) {
        controllers.add(controller);
    }

    /** The web controllers added, in their order. */
    public Set<Class<?>> getControllers() {
        return controllers;
    }
}
