package com.fr.nx.opt.core.tuner;

import com.fr.nx.opt.core.result.TuningResult;

/**
 * an extended {@code SQLTuner} for <i>LazyType</i> result
 *
 * @param <Q> query type
 * @param <T> delegated return type to fetch
 */
public interface LazySQLTuner<Q, T extends TuningResult<?>> extends SQLTuner<Q, T> {
}
