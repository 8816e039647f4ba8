package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;
import com.fr.nx.shadow.record.jumper.impl.SCSqlJumper;

/**
 * A data set whose SQL has an unhandled tuning tip; a click opens the tip.
 */
public class SCSqlRecordItem implements SCRecordItem {

    private final TuningTip<TuningResult<?>> tip;
    private final SCSqlJumper jumper;

    public SCSqlRecordItem(TuningTip<TuningResult<?>> tip) {
        this.tip = tip;
        this.jumper = new SCSqlJumper(tip);
    }

    public TuningTip<TuningResult<?>> getTip() {
        return tip;
    }

    @Override
    public SCRecordJumper getJumper() {
        return jumper;
    }
}
