package com.fr.nx.opt.core.tuner;

import org.jetbrains.annotations.NotNull;

/**
 * Basic interface for {@code SQLTuner}
 *
 * @param <Q> query type
 * @param <T> result carried type
 */

public interface SQLTuner<Q, T> {

    /**
     * An unique name
     *
     * @return name
     */
    String name();

    /**
     * if this tuner supports specific query
     *
     * @param query query delivered
     * @return {@literal true} if supports
     */
    boolean support(Q query);

    /**
     * Fetch result for this tuner
     *
     * @return result
     */
    @NotNull
    T tune();
}
