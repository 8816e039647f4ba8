package com.fr.nx.opt.core.result;

import java.io.Serializable;
import java.util.function.Function;

/**
 * an interface provide <i>Lazy</i> return data load
 *
 * @param <R> delegated return type to fetch
 */
public interface LazyResult<R> extends Serializable {

    /**
     * A result whose get always returns null and whose cancel does nothing, so get(function)
     * passes null to the function.
     */
    static <E> LazyResult<E> empty(){
        return new LazyResult<E>() {
            @Override
            public E get() throws Exception {
                return null;
            }

            @Override
            public void cancel() {

            }
        };
    }

    /**
     * fetch return value
     *
     * @return delegated type
     * @throws Exception if <i>Exception</i> occurs
     */
    R get() throws Exception;

    /**
     * fetch return value with {@code Function}
     *
     * @param function function used to transform delegate result from {@code get()}
     * @param <T>      transformed type
     * @return transformed value
     * @throws Exception if <i>Exception</i> occurs
     * @see LazyResult#get()
     */
    default <T> T get(Function<R, T> function) throws Exception {
        // The function runs only after get returns; an exception from get propagates and the
        // function is not called.
        return function.apply(get());
    }

    /**
     * cancel this lazy in-progressive loading, used in {@code UI}
     */
    void cancel();
}
