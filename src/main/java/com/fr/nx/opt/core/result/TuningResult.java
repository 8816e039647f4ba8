package com.fr.nx.opt.core.result;

import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.tuner.TunerType;

/**
 * an interface provide return for <i>SQL-Tuning</i> result of a SQL query
 *
 * @param <T> delegated return type to fetch
 */
public interface TuningResult<T> extends LazyResult<T> {
    /**
     * delegate tuner's type
     *
     * @return {@code TunerType}
     */
    TunerType tunerType();

    /**
     * A result that cannot be applied to a query keeps this default, which always throws
     * UnsupportedOperationException.
     */
    default void apply(Query query) {
        throw new UnsupportedOperationException();
    }
}
