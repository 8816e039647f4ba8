package com.fr.config;

import com.fr.invoke.Reflect;

import java.lang.reflect.Field;

/**
 * Stand-in for the host's class: creates configurations. Each {@code Conf} field of a configuration marked
 * with an {@link Identifier} is bound to the key {@code <configuration class name>.<identifier>} in the shared store.
 */
public class ConfigContext {

    /** An instance of the configuration class, its values bound to the store (so all instances agree). */
    public static <T extends DefaultConfiguration> T getConfigInstance(Class<T> type) {
        T config;
        try {
            config = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create configuration " + type.getName(), e);
        }
        for (Field field : type.getDeclaredFields()) {
            Identifier id = field.getAnnotation(Identifier.class);
            if (id != null) {
                Reflect.on(config).field(field.getName()).set("key", type.getName() + "." + id.value());
            }
        }
        return config;
    }
}
