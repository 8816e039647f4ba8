/*
 * Checks that the MySQL dialect's planner accepts FIND_IN_SET as a whole WHERE condition, under a
 * comparison, inside an AND and in the select list. It plans each query against a real table and
 * searches the printed plan. A one-time setup creates and fills the table and records its catalog,
 * which plan uses to build the root schema and passes to FinePlanner.
 */
package com.fr.nx.opt.impl.calcite.operator;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.impl.calcite.planner.FinePlanner;
import com.fr.nx.opt.impl.calcite.schema.RootSchemaHelper;
import com.fr.nx.opt.rt.SampleServer;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.Planner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class AdditionSqlOperatorsTest {

    private static final JDBCDatabaseConnection DB = SampleServer.database();

    /**
     * Set once by createTable, which JUnit runs before any test, and read by plan.
     */
    private static String database;

    @BeforeAll
    static void createTable() throws Exception {
        try (Connection conn = DB.createConnection();
             Statement st = conn.createStatement()) {
            // INSERT IGNORE skips rows whose ids already exist, so a rerun keeps the table as it
            // is instead of failing.
            st.execute("CREATE TABLE IF NOT EXISTS calcite_tags (id INT PRIMARY KEY, tags VARCHAR(64))");
            st.execute("INSERT IGNORE INTO calcite_tags VALUES (1, 'a,b'), (2, 'c')");
            // With the MySQL driver the catalog is the current database name, which plan needs to
            // resolve calcite_tags.
            database = conn.getCatalog();
        }
    }

    @Test
    void findInSetAsWholeWhereCondition() throws Exception {
        // $1 is the plan's reference to tags, the second column of calcite_tags after id at $0.
        assertTrue(plan("select id from calcite_tags where find_in_set('a', tags)").contains("FIND_IN_SET('a', $1)"));
        assertTrue(plan("select id from calcite_tags where find_in_set('a', tags) > 0").contains(">(FIND_IN_SET"));
        assertTrue(plan("select id from calcite_tags where id > 0 and find_in_set('a', tags)").contains("FIND_IN_SET('a', $1)"));
    }

    @Test
    void findInSetInTheSelectList() throws Exception {
        assertTrue(plan("select find_in_set('b', tags) from calcite_tags").contains("FIND_IN_SET('b', $1)"));
    }

    /**
     * Parses, validates and converts the SQL to a relational tree, then prints the tree's root; a
     * fresh schema and planner are built on every call.
     */
    private static String plan(String sql) throws Exception {
        DataBaseType type = DataBaseType.MYSQL;
        SchemaPlus root = RootSchemaHelper.createRootSchema(DB.getDriver(), DB.getURL(), DB.getUser(), DB.getPassword(),
                null, database);
        Planner planner = new FinePlanner(type, Frameworks.newConfigBuilder().parserConfig(type.getParserConfig())
                .operatorTable(type.sqlOperatorTable()).defaultSchema(root).build(), new String[]{database});
        return RelOptUtil.toString(planner.rel(planner.validate(planner.parse(sql))).project());
    }
}
