/*
 * Jump target carrying the tuning tip of a SQL record item, so whatever handles the click can read
 * the tip through getTip.
 */
package com.fr.nx.shadow.record.jumper.impl;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;

/**
 * Leads to the result of a tuning tip.
 */
public class SCSqlJumper implements SCRecordJumper {

    private final TuningTip<TuningResult<?>> tip;

    public SCSqlJumper(TuningTip<TuningResult<?>> tip) {
        this.tip = tip;
    }

    public TuningTip<TuningResult<?>> getTip() {
        return tip;
    }
}
