/*
 * Exercises the singleton automatic tuning service end to end, and its private shouldYield
 * decision. The first test serves the sample report so its slow data sets become tips. It then
 * polls the avatar manager until "sales" has an avatar at or above the 0.15 threshold and "waits"
 * is blocked with an error. It also checks each tip's failed flag. The second test seeds the
 * avatar manager with a failed block, a low-gain block and an adopted avatar, then asks a fresh
 * service whether it yields for each.
 */
package com.fr.nx.opt.rt.avatar;

import com.fr.invoke.Reflect;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.third.guava.util.concurrent.RateLimiter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SQLAutomaticTuningServiceTest {

    @Test
    void slowDataSetsBecomeTipsAndEndAsAvatarOrBlockedWithReason() throws Exception {
        SampleServer.start();
        SQLTunerConfig.getInstance().setEfficientThreshold(0.15f);
        SQLAutomaticTuningService service = SQLAutomaticTuningService.getInstance();
        service.start();
        // one tuning per 20 s would keep the second data set waiting
        Reflect.on(service).set("limiter", RateLimiter.create(100));

        // The page must contain a dock cell, showing the report ran with city=x before any tuning
        // result is awaited.
        String page = SampleServer.view("city=x&pause=0.25");
        assertTrue(page.contains("<td>dock</td>"), page);

        // Tuning runs in the background, so await polls the avatar manager for up to a minute
        // until one exists for the sales data set.
        AvatarQuery avatar = SampleServer.await(() -> TDAvatarQueryManager.getInstance().getAllAvatars().stream()
                .filter(a -> a.getSample().getDsName().equals("sales")).findAny().orElse(null));
        assertNotNull(avatar);
        assertTrue(avatar.getSample().getPromotion() >= 0.15f, avatar.toString());
        // The avatar keeps city as the quoted placeholder, not the x used for this view.
        assertTrue(avatar.getQuery().contains("'${city}'"), avatar.getQuery());
        TuningTip<?> tip = TuningTipsManager.getInstance().get(SampleServer.TEMPLATE, "sales").iterator().next();
        assertFalse(tip.isTuningFailed());

        // The waits data set is expected to end among the blocked queries. It should be marked not
        // tunable, with an error naming sleep, and its tip flagged as failed.
        TunedQuery blocked = SampleServer.await(() -> TDAvatarQueryManager.getInstance().getAllBlocked().values()
                .stream().filter(q -> q.getDsName().equals("waits")).findAny().orElse(null));
        assertNotNull(blocked);
        assertFalse(blocked.isTunable());
        assertTrue(blocked.getErrorMsg().contains("sleep"), blocked.getErrorMsg());
        assertTrue(TuningTipsManager.getInstance().get(SampleServer.TEMPLATE, "waits").iterator().next().isTuningFailed());
    }

    @Test
    void yieldsForBlockedAndAdoptedQueriesButNotForNewOnes() {
        // a new service: its review sampling starts from the seed
        SQLAutomaticTuningService service = new SQLAutomaticTuningService();
        // 3000 is the sample's consume time; tuned reports costs of 3000 and 2900, a saving of
        // about 0.033.
        TDQuery sample = new TDQuery("yield.cpt", "test", "ds", "select 1", 3000);
        PreparedQuery failed = new PreparedQuery("test", "select 'failed'");
        PreparedQuery low = new PreparedQuery("test", "select 'low'");
        PreparedQuery adopted = new PreparedQuery("test", "select 'adopted'");
        TunedQuery tuned = TunedQuery.success(sample, SampleServer.provider("select 1", "select 1", 3000, 2900));
        TDAvatarQueryManager.getInstance().block(failed, TunedQuery.fail(sample, new IllegalStateException()));
        TDAvatarQueryManager.getInstance().block(low, tuned);
        TDAvatarQueryManager.getInstance().put(adopted, new AvatarQuery(tuned, adopted, tuned));
        try {
            // A query the manager has never seen gets no yield, while failed and low-gain blocks,
            // an adopted avatar and a null query all do.
            assertFalse(yields(service, new PreparedQuery("test", "select 'new'")));
            assertTrue(yields(service, failed));
            assertTrue(yields(service, low));
            assertTrue(yields(service, adopted));
            assertTrue(yields(service, null));
        } finally {
            TDAvatarQueryManager.getInstance().remove(failed);
            TDAvatarQueryManager.getInstance().remove(low);
            TDAvatarQueryManager.getInstance().remove(adopted);
        }
    }

    /**
     * Calls the private shouldYield by reflection and returns its boolean.
     */
    private static boolean yields(SQLAutomaticTuningService service, PreparedQuery query) {
        return Reflect.on(service).call("shouldYield", query).get();
    }
}
