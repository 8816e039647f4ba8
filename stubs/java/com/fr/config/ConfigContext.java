package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.invoke.Reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's class: creates configurations. Each {@code Conf} field of a configuration is
 * bound to the key {@code <configuration class name>.<identifier or field name>} in the shared store.
 */
public class ConfigContext {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    /** The one instance of the configuration class, created and bound on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends DefaultConfiguration> T getConfigInstance(Class<T> type) {
        return (T) INSTANCES.computeIfAbsent(type, ConfigContext::create);
    }

    private static Object create(Class<?> type) {
        Object config;
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            config = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create configuration " + type.getName(), e);
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Conf.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    Identifier id = field.getAnnotation(Identifier.class);
                    Object conf = Reflect.on(config).field(field.getName()).get();
                    Reflect.on(conf).set("key", type.getName() + "." + (id == null ? field.getName() : id.value()));
                }
            }
        }
        return config;
    }
}
