/*
 * Runs the Calcite tuner against the sample database. It checks that tuned SQL returns the
 * original rows and that Query.apply swaps in the tuned SQL only on success. It also checks the
 * rule-based route, the schema cache, the failure reason and unsupported databases. createTables
 * builds the tables once and registers them under CONN, which every Query here names. The rows
 * helper runs original and tuned SQL alike and normalizes row order.
 */
package com.fr.nx.opt.impl.calcite;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.nx.opt.bridge.DataSourceBridge;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.tuner.SQLTuner;
import com.fr.nx.opt.core.tuner.SQLTunerFactory;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.exception.NoProperTunerException;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.nx.opt.exception.UnnecessaryTuningException;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.impl.calcite.exec.Calcite;
import com.fr.nx.opt.impl.calcite.schema.SchemaManager;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.util.Naming;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Calcite tuning job against MariaDB: tuned SQL runs and returns the original rows.
 */
class CalciteTunerTest {

    private static final String CONN = "calcite-test";
    /**
     * Only bob 200, dan 250, cid 300 and eve 400 pass salary > 150; fay at 150 fails the strict
     * comparison, so four rows return.
     */
    private static final String JOIN =
            "select e.name, d.name from calcite_emp e join calcite_dept d on e.dept_id = d.id where e.salary > 150";

    private static JDBCDatabaseConnection connection;

    @BeforeAll
    static void createTables() throws Exception {
        connection = SampleServer.database();
        // Every Query and the rbo builder name CONN, so the connection is registered under it
        // before any tuning.
        ConnectionConfig.getInstance().addConnection(CONN, connection);
        try (Connection conn = connection.createConnection(); Statement st = conn.createStatement()) {
            // IF NOT EXISTS and INSERT IGNORE let setup rerun on a database that already has the
            // tables; existing tables and rows whose primary keys are taken stay as they are.
            st.execute("CREATE TABLE IF NOT EXISTS calcite_dept (id INT PRIMARY KEY, name VARCHAR(32))");
            st.execute("CREATE TABLE IF NOT EXISTS calcite_emp (id INT PRIMARY KEY, name VARCHAR(32),"
                    + " dept_id INT, salary INT, bonus INT, hired DATE)");
            st.execute("INSERT IGNORE INTO calcite_dept VALUES (1, 'sales'), (2, 'dev'), (3, 'ops')");
            st.execute("INSERT IGNORE INTO calcite_emp VALUES (1, 'ann', 1, 100, 10, '2019-03-01'),"
                    + " (2, 'bob', 1, 200, NULL, '2020-06-15'), (3, 'cid', 2, 300, 30, '2020-01-20'),"
                    + " (4, 'dan', 2, 250, NULL, '2021-11-05'), (5, 'eve', 2, 400, 40, '2018-07-07'),"
                    + " (6, 'fay', 3, 150, NULL, '2021-02-28')");
        }
    }

    /**
     * The cases cover a join, a derived table with ORDER BY, GROUP BY with HAVING, MySQL functions
     * such as IF, IFNULL, DATE_FORMAT, YEAR and REGEXP, an IN subquery and a correlated scalar
     * subquery.
     */
    @ParameterizedTest
    @ValueSource(strings = {
            JOIN,
            "select x.id, x.name from (select id, name, salary from calcite_emp where salary > 100) x order by x.id",
            "select dept_id, sum(salary) total from calcite_emp group by dept_id having count(*) > 1",
            "select IF(salary > 200, 'hi', 'lo') lvl, IFNULL(bonus, 0) b, DATE_FORMAT(hired, '%Y-%m') m,"
                    + " YEAR(hired) y from calcite_emp where name REGEXP '^[a-e]'",
            "select name from calcite_emp where dept_id in (select id from calcite_dept where name <> 'ops')",
            "select d.id, (select count(distinct e.bonus) from calcite_emp e where e.dept_id = d.id) c from calcite_dept d"})
    void tunedSqlReturnsTheSameRows(String sql) throws Exception {
        Calcite calcite = tune(sql);
        CostEntity cost = calcite.get();
        // Equal rows show the rewrite kept the meaning. The second check shows that applying a
        // successful tuner sets the query text to exactly the optimized SQL.
        assertEquals(rows(sql), rows(cost.getOptSql()));
        assertEquals(cost.getOptSql(), new Query(CONN, sql).apply(calcite).getQuery());
    }

    @Test
    void ruleBasedRoute() throws Exception {
        assertEquals(rows(JOIN), rows(rbo(JOIN).get().getOptSql()));
        // A primary-key lookup matches no rewrite rule, and noRulesMatchAsFailure turns that into
        // UnnecessaryTuningException. The second call shows that a repeated get still throws.
        Calcite unnecessary = rbo("select name from calcite_emp where id = 1");
        assertThrows(UnnecessaryTuningException.class, unnecessary::get);
        assertThrows(Exception.class, unnecessary::get);
    }

    @Test
    void schemaCacheKeepsNamingsWithEqualHashesApart() throws Exception {
        DataSource ds = DataSourceBridge.getInstance().getDataSourceFromDatabaseConnection(connection);
        // The first call caches a schema for Aa. The second call's naming collides with it, but it
        // must still yield a schema holding sub-schema BB, not the cached Aa entry.
        SchemaManager.getInstance().getSchemaPlus(() -> ds, schemaNaming("Aa"));
        // "Aa" and "BB" have the same String hash
        assertNotNull(SchemaManager.getInstance().getSchemaPlus(() -> ds, schemaNaming("BB")).getSubSchema("BB"));
    }

    @Test
    void missingTableFailsWithReason() {
        String sql = "select * from calcite_missing";
        Calcite calcite = tune(sql);
        assertThrows(Exception.class, calcite::get);
        // The reason carries the validator's not-found message, and the reason is printed if the
        // assertion fails. Applying the failed tuner below leaves the SQL unchanged.
        assertTrue(calcite.getFailedReason().contains("Object 'calcite_missing' not found"), calcite.getFailedReason());
        assertEquals(sql, new Query(CONN, sql).apply(calcite).getQuery());
    }

    @Test
    void otherDatabasesGetNoTuner() {
        ConnectionConfig.getInstance().addConnection("calcite-pg",
                new JDBCDatabaseConnection(null, "jdbc:postgresql://127.0.0.1:5432/test", "root", ""));
        // For a PostgreSQL URL, the exception that surfaces must be typed UnsupportedDB.
        NoProperTunerException e = assertThrows(NoProperTunerException.class, () ->
                SQLTunerFactory.getTuner(TunerType.CALCITE, new Query("calcite-pg", "select 1"))
                        .map(SQLTuner::tune).orElseThrow(NoProperTunerException::new));
        assertEquals(TuningExceptionType.UnsupportedDB, e.getType());
    }

    private static Calcite tune(String sql) {
        // Casts to reach get returning CostEntity and getFailedReason; an empty tuner Optional
        // fails with IllegalStateException.
        return (Calcite) SQLTunerFactory.getTuner(TunerType.CALCITE, new Query(CONN, sql))
                .map(SQLTuner::tune).orElseThrow(IllegalStateException::new);
    }

    private static Naming schemaNaming(String schema) {
        // Builds root "" with one schema holding table "t", the shape SchemaManager is asked to
        // cache.
        Naming root = new Naming("");
        root.createChild(schema).createChild("t");
        return root;
    }

    private static Calcite rbo(String sql) {
        // A CalciteTuner on the same query supplies the namespaces and default paths, so the
        // hand-built RBO job sees the same tables as the normal route.
        CalciteTuner tuner = new CalciteTuner(new Query(CONN, sql));
        return Calcite.newBuilder().setMode(Calcite.Route.RBO).setDbType(DataBaseType.MYSQL)
                .setConnName(CONN).setNamespaces(tuner.getNamespaces()).setDefaultPaths(tuner.getDefaultPaths())
                .setQuery(sql).setNoRulesMatchAsFailure(true).build();
    }

    /**
     * The rows as text, sorted unless the query orders them.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection conn = connection.createConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Each column is read as text and followed by '|', as in "bob|sales|"; SQL NULL
                // becomes "null" through StringBuilder.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(rs.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        // Without ORDER BY the row order is not fixed, so such results are sorted before
        // comparing. The test for ORDER BY is a substring check on the lower-cased SQL.
        if (!sql.toLowerCase().contains("order by")) {
            Collections.sort(rows);
        }
        // An empty result would let two broken queries compare equal, so every case must return
        // rows.
        assertFalse(rows.isEmpty());
        return rows;
    }
}
