/*
 * Checks that a cleanup run on a private manager trims tips past a limit while keeping the adopted
 * one. In all, 100001 tips go in, one adopted and 100000 not, each with its own data-set name.
 * After run the count must be at most 100000 and the adopted tip must remain, and destroy always
 * runs.
 */
package com.fr.nx.opt.rt.base;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.db.query.TDQuery;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TuningTipsManagerTest {

    @Test
    void cleanupTrimsNewUnadoptedTipsOverTheLimitAndKeepsTheAdoptedOne() {
        TuningTipsManager manager = new TuningTipsManager();
        try {
            TuningTip<TuningResult<?>> adopted = tip(0);
            adopted.setAdopted(true);
            manager.add(adopted);
            for (int i = 1; i <= 100000; i++) {
                manager.add(tip(i));
            }
            manager.run();
            assertTrue(manager.getAll().size() <= 100000);
            assertTrue(manager.getAll().contains(adopted));
        } finally {
            manager.destroy();
        }
    }

    private static TuningTip<TuningResult<?>> tip(int i) {
        return new TuningTip<>(new TDQuery("limit.cpt", "test", "ds" + i, "select " + i));
    }
}
