/*
 * Drives the SQL tuning web API over HTTP. It covers the settings endpoints that change
 * SQLTunerConfig and start or stop the tuning service, and the HTML pages listing tips, avatars
 * and per-data-set reports. It also covers the advice lookup and the log download. One server and
 * one registered connection with two small tables serve every test. Both manager singletons are
 * emptied before each test, so pages show only what that test seeds.
 */
package com.fr.nx.opt.web.api;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.SQLTuningLifecycleTest;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.SQLTuner;
import com.fr.nx.opt.core.tuner.SQLTunerFactory;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import host.StandInServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The controller's mappings over HTTP, served by the stand-in server as the host serves them.
 */
class SqlOptResourceTest {

    /**
     * The connection name every seeded query and avatar uses, registered in start.
     */
    private static final String CONN = "sta-test";
    /**
     * A two-table join on the seeded tables, used as the SQL of every seeded query.
     */
    private static final String SQL = "select i.name, g.name from sta_item i join sta_grp g on i.grp = g.id where i.id > 1";
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        JDBCDatabaseConnection connection = SampleServer.database();
        ConnectionConfig.getInstance().addConnection(CONN, connection);
        try (Connection conn = connection.createConnection(); Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS sta_grp (id INT PRIMARY KEY, name VARCHAR(16))");
            st.execute("CREATE TABLE IF NOT EXISTS sta_item (id INT PRIMARY KEY, name VARCHAR(16), grp INT)");
            // INSERT IGNORE keeps a rerun from failing on ids that already exist.
            st.execute("INSERT IGNORE INTO sta_grp VALUES (1, 'g1'), (2, 'g2')");
            st.execute("INSERT IGNORE INTO sta_item VALUES (1, 'a', 1), (2, 'b', 1), (3, 'c', 2)");
        }
        server = StandInServer.start(0);
        // The server binds a free port, so the base URL is built from the port it reports.
        base = "http://127.0.0.1:" + server.getURI().getPort() + "/decision/sta";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @BeforeEach
    void emptyManagers() {
        // The managers are singletons shared with other test classes, so each test starts from
        // empty ones.
        TuningTipsManager.getInstance().clear();
        TDAvatarQueryManager.getInstance().clear();
    }

    @Test
    void settingsChangeTheConfigAndTheService() throws Exception {
        SQLTunerConfig config = SQLTunerConfig.getInstance();
        // Setting the threshold answers with success and null data, and reading it back returns
        // the float as data.
        assertEquals("{\"status\":\"success\",\"data\":null}", get("/adopt/threshold/0.3"));
        assertEquals(0.3f, config.getEfficientThreshold());
        assertEquals("{\"status\":\"success\",\"data\":0.3}", get("/adopt/threshold"));
        assertTrue(get("/debug/true").contains("\"data\":true"));
        assertTrue(config.getDebugMode());
        get("/debug/false");
        assertFalse(config.getDebugMode());
        get("/avatar/auto/enable");
        assertTrue(config.getAutoAdopt());
        get("/avatar/auto/disable");
        assertFalse(config.getAutoAdopt());
        assertEquals("{\"status\":\"success\",\"data\":\"CALCITE\"}", get("/tuner"));
        assertTrue(get("/tuner/info/CALCITE").contains("Advice"));
        // NONE is a TunerType, but the info endpoint answers that it is not a tuner.
        assertTrue(get("/tuner/info/NONE").contains("NONE is not a tuner"));

        // Stop and start both redirect to the avatars page, and they switch config.isAutoTuning
        // and the running service together.
        assertEquals(base + "/avatars", redirect("/avatar/service/stop"));
        assertFalse(config.isAutoTuning());
        assertFalse(SQLTuningLifecycleTest.serviceRunning());
        assertEquals(base + "/avatars", redirect("/avatar/service/start"));
        assertTrue(config.isAutoTuning());
        assertTrue(SQLTuningLifecycleTest.serviceRunning());
        // Restores the 0.15 threshold that SQLAutomaticTuningServiceTest also sets; the service is
        // left running with auto-tuning on.
        config.setEfficientThreshold(0.15f);
    }

    @Test
    void tipsAndAvatarsPagesListTheManagersAndClearingEmptiesThem() throws Exception {
        // 1500 is the consume time; the ds2 tip added below has 3000, which decides the order
        // checks.
        TDQuery query = new TDQuery("pages.cpt", CONN, "ds1", SQL, 1500);
        TuningTipsManager.getInstance().add(new TuningTip<>(query));
        TDAvatarQueryManager.getInstance().put(new PreparedQuery(CONN, SQL), avatar(query));

        // Tip rows list template, connection and data set in that order, and a tplPath filter for
        // another template hides them.
        assertTrue(get("/tips").contains("<td>pages.cpt</td><td>" + CONN + "</td><td>ds1</td>"));
        assertFalse(get("/tips?tplPath=other.cpt").contains("<td>ds1</td>"));
        TuningTipsManager.getInstance().add(new TuningTip<>(new TDQuery("pages.cpt", CONN, "ds2", "select 2", 3000)));
        String desc = get("/tips?orderBy=consume&desc=true");
        // Sorted by consume descending, the 3000 ms ds2 row comes before the 1500 ms ds1 row; the
        // default order gives the same result.
        assertTrue(desc.indexOf("<td>ds2</td>") < desc.indexOf("<td>ds1</td>"), desc);
        String byDefault = get("/tips");
        assertTrue(byDefault.indexOf("<td>ds2</td>") < byDefault.indexOf("<td>ds1</td>"), byDefault);
        // Avatar rows put the data set before the connection, unlike tip rows.
        assertTrue(get("/avatars").contains("<td>pages.cpt</td><td>ds1</td><td>" + CONN + "</td>"));

        // Each clear endpoint redirects back to its own listing page, which then has no table
        // cells.
        assertEquals(base + "/tips", redirect("/tips/clear"));
        assertTrue(TuningTipsManager.getInstance().getAll().isEmpty());
        assertFalse(get("/tips").contains("<td>"));
        assertEquals(base + "/avatars", redirect("/avatars/clear"));
        assertFalse(get("/avatars").contains("<td>"));
    }

    @Test
    void reportAndDetailAggregateTunedAndBlockedQueriesByTemplateAndDataSet() throws Exception {
        // One tuned query for ds1 and two failed ones for ds2, all on the same template, give the
        // report two rows to compare.
        TDQuery tuned = new TDQuery("report.cpt", CONN, "ds1", SQL, 1500);
        TDAvatarQueryManager.getInstance().put(new PreparedQuery(CONN, SQL), avatar(tuned));
        for (String sql : new String[]{"select x", "select y"}) {
            TDQuery failed = new TDQuery("report.cpt", CONN, "ds2", sql, 900);
            TDAvatarQueryManager.getInstance().block(new PreparedQuery(CONN, sql),
                    TunedQuery.fail(failed, new IllegalStateException("broken " + sql)));
        }

        String ds1 = "<td>report.cpt</td><td>ds1</td>";
        String ds2 = "<td>report.cpt</td><td>ds2</td>";
        String asc = get("/avatar/auto/report?orderBy=dsName&desc=false");
        // The count cells read 1/1 for ds1, with its one tuned query, and 0/2 for ds2, with two
        // failed ones.
        assertTrue(asc.indexOf(ds1) < asc.indexOf(ds2) && asc.contains("<td>1/1</td>") && asc.contains("<td>0/2</td>"), asc);
        String desc = get("/avatar/auto/report?orderBy=dsName&desc=true");
        assertTrue(desc.indexOf(ds2) < desc.indexOf(ds1), desc);

        // The detail page is addressed by the uuid of the template and data-set key. It lists each
        // blocked query's error message and no row for another data set.
        String detail = get("/avatar/auto/report/detail?dsKey=" + new AutoTuningStatistics.Key("report.cpt", "ds2").uuid());
        assertTrue(detail.contains("broken select x") && detail.contains("broken select y") && !detail.contains("<td>ds1</td>"), detail);
    }

    @Test
    void adviceByIdShowsTheTunedSql() throws Exception {
        TDQuery query = new TDQuery("advice.cpt", CONN, "ds1", SQL, 1500);
        // Runs a real Calcite tuning of SQL against the seeded tables; orElseThrow fails the test
        // when the factory offers no tuner for the query.
        TuningResult<?> result = SQLTunerFactory.getTuner(TunerType.CALCITE, query).map(SQLTuner::tune)
                .orElseThrow(IllegalStateException::new);
        TuningTip<TuningResult<?>> tip = new TuningTip<>(query, result);
        TuningTipsManager.getInstance().add(tip);
        // The advice endpoint, addressed by the tip's key, returns exactly the optimized SQL held
        // in the result's CostEntity.
        assertEquals(((CostEntity) result.get()).getOptSql(), get("/advice/" + tip.getKey()));
    }

    @Test
    void logDownloadGivesTheLastLines() throws Exception {
        // Logged lines carry a prefix, so the check below matches only their endings.
        FineLoggerFactory.getLogger().info("log line one");
        FineLoggerFactory.getLogger().info("log line two");
        HttpURLConnection c = open("/log/2");
        // The requested line count appears in the attachment's file name.
        assertEquals("attachment; filename=fanruan_2.log", c.getHeaderField("Content-Disposition"));
        String[] lines = read(c).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith("log line one") && lines[1].endsWith("log line two"));
    }

    private static AvatarQuery avatar(TDQuery query) {
        // The same join written with a comma and a WHERE condition serves as the tuned SQL, and
        // CostEntity gets an empty map.
        String tunedSql = "select i.name, g.name from sta_item i, sta_grp g where i.grp = g.id and i.id > 1";
        CostEntity cost = new CostEntity(DataBaseType.MYSQL, CONN, SQL, tunedSql, new HashMap<>());
        TunedQuery sample = TunedQuery.success(query, cost);
        // The avatar's prepared query is built from the same connection and SQL that the tests use
        // as its key in the manager.
        return new AvatarQuery(sample, new PreparedQuery(CONN, SQL), TunedQuery.success(sample, cost));
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Without this, HttpURLConnection would follow the 302 itself, and redirect could not see
        // the status or the Location header.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Any status but 200 fails the test, with the URL in the message.
        assertEquals(200, c.getResponseCode(), c.getURL().toString());
        try (InputStream in = c.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static String get(String path) throws Exception {
        return read(open(path));
    }

    /**
     * Asserts a 302 and returns the Location value without requesting that page.
     */
    private static String redirect(String path) throws Exception {
        HttpURLConnection c = open(path);
        assertEquals(302, c.getResponseCode(), path);
        return c.getHeaderField("Location");
    }
}
