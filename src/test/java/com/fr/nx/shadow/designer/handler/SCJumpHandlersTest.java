package com.fr.nx.shadow.designer.handler;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.shadow.designer.handler.impl.SCSqlResultViewerHandler;
import com.fr.nx.shadow.record.jumper.impl.SCSqlJumper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SCJumpHandlersTest {

    @Test
    void sqlJumperIsHandledByTheResultViewer() {
        TuningTip<TuningResult<?>> tip = new TuningTip<>(new TDQuery("sc/a.cpt", "test", "ds1", "select 1"));

        assertTrue(SCJumpHandlers.get(new SCSqlJumper(tip)) instanceof SCSqlResultViewerHandler);
    }
}
