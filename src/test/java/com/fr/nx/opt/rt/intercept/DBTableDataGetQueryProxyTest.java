/*
 * Checks that getNewQuery returns the data set's own SQL while auto-adopt is off, and the
 * registered avatar's SQL, marked with AVATAR_MARK, while it is on. An avatar for the sample
 * "waits" data set is keyed by its quenched query. In place of the sleep call it computes
 * '${pause}' * 2, so both the returned SQL and the rendered page show which query ran.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.base.Parameter;
import com.fr.data.impl.DBTableData;
import com.fr.io.TemplateWorkBookIO;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.db.DollarUtils;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DBTableDataGetQueryProxyTest {

    @Test
    void autoAdoptRunsTheAvatarAndOffRunsTheOriginal() throws Exception {
        SampleServer.start();
        DBTableData waits = (DBTableData) TemplateWorkBookIO.readTemplateWorkBook(SampleServer.TEMPLATE).getTableData("waits");
        PreparedQuery prepared = DollarUtils.quenching(waits);
        // Costs 2500 and 10 give an efficiency of 2490/2500 = 0.996.
        TunedQuery tuned = TunedQuery.success(new TDQuery(SampleServer.TEMPLATE, "test", "waits", "select 1", 2500),
                SampleServer.provider(prepared.getQuery(),
                        "select id, name, '${pause}' * 2 paused from sample_store where city = '${city}'", 2500, 10));
        AvatarQuery avatar = new AvatarQuery(tuned, prepared, tuned);
        TDAvatarQueryManager.getInstance().put(prepared, avatar);
        Parameter[] parameters = {new Parameter("city", "y"), new Parameter("pause", "0.5")};
        try {
            SQLTunerConfig.getInstance().setAutoAdopt(false);
            // With auto-adopt off the parameters are filled into the data set's own SQL as given.
            assertEquals("select id, name, sleep(0.5) paused from sample_store where city = 'y'",
                    DBTableDataGetQueryProxy.getNewQuery(waits, parameters));

            SQLTunerConfig.getInstance().setAutoAdopt(true);
            // The quotes around ${pause} are removed because the data set's SQL used it bare,
            // leaving 0.5 * 2.
            assertEquals(AvatarQuery.AVATAR_MARK + "\nselect id, name, 0.5 * 2 paused from sample_store where city = 'y'",
                    DBTableDataGetQueryProxy.getNewQuery(waits, parameters));
            String page = SampleServer.view("city=y&pause=0.5");
            // 0.5 * 2 renders as 1.0, a value only the avatar SQL computes.
            assertTrue(page.contains("<td>old</td><td>1.0</td>"), page);
            assertEquals(3, avatar.getCounter().get());
        } finally {
            SQLTunerConfig.getInstance().setAutoAdopt(false);
            TDAvatarQueryManager.getInstance().remove(prepared);
        }
    }
}
