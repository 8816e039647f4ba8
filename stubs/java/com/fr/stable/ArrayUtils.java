package com.fr.stable;

/**
 * Stand-in for the host's class: array helpers.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }

    public static boolean contains(Object[] array, Object value) {
        if (array != null) {
            for (Object o : array) {
                if (o == null ? value == null : o.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
