/*
 * Callback contract that receives one tuning tip whose result is a TuningResult.
 */
package com.fr.nx.opt.rt.base;

import com.fr.nx.opt.core.result.TuningResult;

public interface SlowQueryHandler {
    /**
     * 处理
     *
     * @param tip 处理结果
     */
    void handle(TuningTip<TuningResult<?>> tip);
}
