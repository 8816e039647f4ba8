package com.fr.invoke;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the host's class: reads and sets fields of an object, looked up through its class
 * hierarchy whatever their visibility, and calls its methods.
 */
public class Reflect {

    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /** The wrapped object. */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    /** Wraps the value of the named field. */
    public Reflect field(String name) {
        Field field = findField(name);
        try {
            field.setAccessible(true);
            return on(field.get(object));
        } catch (RuntimeException e) {
            // a field of a JDK module not opened to the caller (e.g. Throwable.cause on Java 9+)
            return on(readUnopened(field, e));
        } catch (IllegalAccessException e) {
            throw new ReflectException("field " + name + " not readable", e);
        }
    }

    /** Sets the named field, final or not. */
    public Reflect set(String name, Object value) {
        Field field = findField(name);
        try {
            field.setAccessible(true);
            field.set(object, value);
            return this;
        } catch (RuntimeException | IllegalAccessException e) {
            throw new ReflectException("field " + name + " not settable", e);
        }
    }

    /** Calls the named method that takes the arguments and wraps its result. */
    public Reflect call(String name, Object... args) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return on(m.invoke(object, args));
                    } catch (InvocationTargetException e) {
                        throw new ReflectException("method " + name + " failed", e.getCause());
                    } catch (RuntimeException | IllegalAccessException e) {
                        throw new ReflectException("method " + name + " not callable", e);
                    }
                }
            }
        }
        throw new ReflectException("no method " + name + " in " + object.getClass().getName(), null);
    }

    private Field findField(String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new ReflectException("no field " + name + " in " + object.getClass().getName(), null);
    }

    private Object readUnopened(Field field, RuntimeException cause) {
        try {
            Class<?> type = Class.forName("sun.misc.Unsafe");
            Field f = type.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Object offset = type.getMethod("objectFieldOffset", Field.class).invoke(unsafe, field);
            return type.getMethod("getObject", Object.class, long.class).invoke(unsafe, object, offset);
        } catch (ReflectiveOperationException e) {
            throw new ReflectException("field " + field.getName() + " not readable", cause);
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
