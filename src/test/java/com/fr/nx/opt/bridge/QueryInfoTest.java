/*
 * Checks how QueryInfo splits a JDBC URL into type, host, port, catalog and schema, and which
 * default paths it derives. It also checks how tables named in the SQL are placed under catalog
 * and schema namespaces once those defaults fill in the missing parts.
 */
package com.fr.nx.opt.bridge;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.nx.opt.util.Naming;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QueryInfoTest {

    private static final String BARE = "select * from t1";
    private static final String SCHEMA_QUALIFIED = "select * from s1.t2 join t3 on 1=1";
    private static final String FULLY_QUALIFIED = "select * from c1.s1.t4";

    /**
     * Only the URL, user and SQL vary between cases; driver and password stay empty.
     */
    private static QueryInfo info(String url, String user, String sql) {
        return new QueryInfo(new JDBCDatabaseConnection("", url, user, ""), sql);
    }

    /** catalog.schema.table paths of the namespaces found in the SQL */
    private static Set<String> tables(QueryInfo info) {
        // Flattens the catalog, schema and table tree into dotted paths in a TreeSet, so
        // comparisons ignore order. An empty catalog gives a leading dot, as in ".test.t1".
        Set<String> paths = new TreeSet<>();
        for (Naming catalog : info.getCatalogs()) {
            for (Naming schema : catalog.children()) {
                for (Naming table : schema.children()) {
                    paths.add(catalog.name() + "." + schema.name() + "." + table.name());
                }
            }
        }
        return paths;
    }

    @Test
    void mysqlUrlNamesTheSchema() {
        QueryInfo info = info("jdbc:mysql://127.0.0.1:3306/test", "root", BARE);
        assertEquals("mysql", info.getType());
        assertEquals("127.0.0.1", info.getHost());
        assertEquals(3306, info.getPort());
        // The MySQL URL carries no catalog, so the catalog is empty and the database name becomes
        // the schema.
        assertEquals("", info.getCatalog());
        assertEquals("test", info.getSchema());
        assertArrayEquals(new String[]{"", "test"}, info.getDefaultPaths());
        assertEquals(new TreeSet<>(Arrays.asList(".test.t1")), tables(info));

        QueryInfo qualified = info("jdbc:mysql://127.0.0.1:3306/test", "root", SCHEMA_QUALIFIED);
        // s1 is kept as written, while the unqualified t3 takes the default schema test.
        assertEquals(new TreeSet<>(Arrays.asList(".s1.t2", ".test.t3")), tables(qualified));
        QueryInfo full = info("jdbc:mysql://127.0.0.1:3306/test", "root", FULLY_QUALIFIED);
        assertEquals(new TreeSet<>(Arrays.asList("c1.s1.t4")), tables(full));
        // When every table is fully qualified, the test expects no default paths at all.
        assertEquals(0, full.getDefaultPaths().length);
    }

    @Test
    void sqlServerUrlNamesTheCatalogAndTheSchemaIsDbo() {
        QueryInfo info = info("jdbc:sqlserver://db.local:1433;DatabaseName=sales", "sa", SCHEMA_QUALIFIED);
        assertEquals("sqlserver", info.getType());
        assertEquals("db.local", info.getHost());
        assertEquals(1433, info.getPort());
        assertEquals("sales", info.getCatalog());
        assertEquals("dbo", info.getSchema());
        assertArrayEquals(new String[]{"sales", "dbo"}, info.getDefaultPaths());
        // The default catalog sales fills in for both tables, and only the unqualified t3 also
        // takes dbo.
        assertEquals(new TreeSet<>(Arrays.asList("sales.dbo.t3", "sales.s1.t2")), tables(info));
    }

    @Test
    void oracleUrlNamesAnInstanceAndTheSchemaIsTheUser() {
        QueryInfo info = info("jdbc:oracle:thin:@ora.local:1521:orcl", "scott", BARE);
        assertEquals("oracle", info.getType());
        assertEquals("ora.local", info.getHost());
        assertEquals(1521, info.getPort());
        assertEquals("", info.getCatalog());
        // The instance name orcl does not become a catalog; the schema is the user name
        // upper-cased.
        assertEquals("SCOTT", info.getSchema());
        assertEquals(new TreeSet<>(Arrays.asList(".SCOTT.t1")), tables(info));
    }

    @Test
    void placeholderPortNamesNoPort() {
        QueryInfo info = info("jdbc:mysql://127.0.0.1:port/test", "root", BARE);
        // A non-numeric port gives 0 and does not stop the schema from being parsed.
        assertEquals(0, info.getPort());
        assertEquals("test", info.getSchema());
    }

    @Test
    void unparsableUrlLeavesTheEndpointUnsetButKeepsTheCredentials() {
        QueryInfo info = info("not a url", "u", BARE);
        // For an unparsable URL, type, schema and default paths are null and no namespaces are
        // built, but the user name is kept.
        assertNull(info.getType());
        assertNull(info.getSchema());
        assertNull(info.getDefaultPaths());
        assertTrue(info.getCatalogs().isEmpty());
        assertEquals("u", info.getUsername());
    }
}
