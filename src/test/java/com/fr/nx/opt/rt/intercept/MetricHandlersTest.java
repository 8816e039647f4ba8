/*
 * Checks that a registered SlowQueryHandler hears of each new slow data-set run, and only once per
 * query. Runs are simulated by filling a TunedDBMetric. The handler drops each tip it gets into a
 * queue the test polls, and the TuningTipsManager singleton must hold that same tip. Cleanup
 * unregisters the handler and removes the template's tips.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.base.SlowQueryHandler;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricHandlersTest {

    @Test
    void aRegisteredHandlerGetsEachNewSlowTipButNoFastOrBigOne() throws Exception {
        SampleServer.start();
        BlockingQueue<TuningTip<TuningResult<?>>> tips = new LinkedBlockingQueue<>();
        SlowQueryHandler handler = tips::add;
        MetricHandlers.registerHandler(handler);
        try {
            // The test expects 2000 ms to count as fast and 200 rows of 60 columns as too big to
            // report. A run of 2500 ms with 10 rows is expected to be reported.
            run("select 'fast'", 2000, 10);
            run("select 'big'", 2500, 200);
            run("select 'slow'", 2500, 10);
            // The handler may be called on another thread, so the test waits up to 10 seconds for
            // the first tip.
            TuningTip<TuningResult<?>> tip = tips.poll(10, TimeUnit.SECONDS);
            assertEquals("select 'slow'", tip.getQuery());
            assertEquals(2500, tip.getOrigConsume());
            // An empty queue shows that the fast and big runs brought no tip.
            assertTrue(tips.isEmpty());
            assertTrue(TuningTipsManager.getInstance().get("handlers.cpt").contains(tip));
            assertEquals(1, TuningTipsManager.getInstance().get("handlers.cpt").size());

            // The same SQL again, even slower, must bring no second tip within a second.
            run("select 'slow'", 3000, 10);
            assertNull(tips.poll(1, TimeUnit.SECONDS));
        } finally {
            MetricHandlers.unregisterHandler(handler);
            TuningTipsManager.getInstance().remove("handlers.cpt");
        }
    }

    /** A data set's run as the data model hooks measure it: rows of 60 columns. */
    private static void run(String sql, long ms, long rows) {
        // Only setters are called, so the test counts on these alone to record the run.
        TunedDBMetric metric = new TunedDBMetric(new DefaultDBMetric());
        metric.setPath("handlers.cpt");
        metric.setConnectionName("none");
        metric.setDsName("ds");
        metric.setQueryTime(ms);
        metric.setCursorTime(0);
        metric.setRowCount(rows);
        metric.setColumnCount(60);
        metric.setSql(sql);
    }
}
