/*
 * Checks that a tip marked adopted by hand changes the SQL the report runs, even with automatic
 * adoption switched off. It builds a tip for the sample template's "sales" data set whose result
 * rewrites the query to a fixed select. The tip is registered and the report rendered, and the
 * page is searched for that select's value. Afterwards the tip and any avatar made from it are
 * removed.
 */
package com.fr.nx.opt.rt.avatar;

import com.fr.data.impl.DBTableData;
import com.fr.io.TemplateWorkBookIO;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.query.TDQuery;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class AvatarQueryManagerTest {

    @Test
    void aTipAdoptedInTheDesignerRunsItsTunedSql() throws Exception {
        SampleServer.start();
        // With auto-adopt off, only the explicit setAdopted below can account for the tuned SQL
        // being run.
        SQLTunerConfig.getInstance().setAutoAdopt(false);
        DBTableData sales = (DBTableData) TemplateWorkBookIO.readTemplateWorkBook(SampleServer.TEMPLATE).getTableData("sales");
        // The city placeholder gets the same value, y, that the view request below passes.
        TDQuery query = new TDQuery(SampleServer.TEMPLATE, "test", "sales", sales.getQuery().replace("${city}", "y"));
        TuningTip<TuningResult<?>> tip = new TuningTip<>(query, new TuningResult<Object>() {
            public Object get() {
                return null;
            }

            public void cancel() {
            }

            public TunerType tunerType() {
                return TunerType.CALCITE;
            }

            // This select is the only source of an "adopted" cell, so finding that cell on the
            // page shows apply ran.
            public void apply(Query q) {
                q.setQuery("select 'adopted' name");
            }
        });
        tip.setAdopted(true);
        TuningTipsManager.getInstance().add(tip);
        try {
            String page = SampleServer.view("city=y");
            assertTrue(page.contains("<td>adopted</td>"), page);
        } finally {
            TuningTipsManager.getInstance().remove(query);
            AvatarQueryManager.getInstance().remove(query);
        }
    }
}
