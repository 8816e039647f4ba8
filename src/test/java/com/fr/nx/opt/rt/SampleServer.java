/*
 * Prepares the shared environment for the runtime tests. It registers the MySQL test database as
 * connection "test", runs the sample SQL script and copies the sample template into the reportlets
 * folder under fr.home. It then starts StandInServer on a free port. Tests call start first, then
 * view to fetch the rendered report over HTTP. await polls for results made in the background, and
 * provider builds a tuning result with fixed costs.
 */
package com.fr.nx.opt.rt;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.nx.opt.impl.AvatarSQLProvider;

import host.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The shipped sample (stubs/sample: sales.cpt, sales.sql) on connection "test", shown by a stand-in server
 * started once per run.
 */
public final class SampleServer {

    public static final String TEMPLATE = "sales.cpt";
    /**
     * Zero until start succeeds; it serves both as the started flag and as the port view connects
     * to.
     */
    private static int port;

    /**
     * Synchronized so concurrent callers start one server; port is set last, so if any step
     * throws, a later call runs every step again, including addConnection.
     */
    public static synchronized void start() throws Exception {
        if (port != 0) {
            return;
        }
        JDBCDatabaseConnection db = database();
        ConnectionConfig.getInstance().addConnection("test", db);
        String script = new String(Files.readAllBytes(new File("stubs/sample/sales.sql").toPath()), StandardCharsets.UTF_8);
        try (Connection conn = db.createConnection(); Statement st = conn.createStatement()) {
            // Removes whole-line "--" comments, then splits on every semicolon, so no statement
            // may contain one; blank pieces, such as the one after the last semicolon, are
            // skipped.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
        File reportlets = new File(System.getProperty("fr.home", "fr-home"), "reportlets");
        reportlets.mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run; mkdirs does
        // nothing when the folder already exists.
        Files.copy(new File("stubs/sample/" + TEMPLATE).toPath(), new File(reportlets, TEMPLATE).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Server server = StandInServer.start(0);
        // Port 0 lets the system choose a free port, so the bound port is read back from the first
        // connector.
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The test database: system properties db.url, db.user, db.password. */
    public static JDBCDatabaseConnection database() {
        return new JDBCDatabaseConnection("com.mysql.cj.jdbc.Driver",
                System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/test"),
                System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
    }

    /** The page of the sample template with the parameters, e.g. "city=x". */
    public static String view(String parameters) throws Exception {
        // Parameters are appended as given, so callers must pass them already URL-encoded; if
        // start was not called, port is still 0 and the request cannot reach the server.
        URL url = new URL("http://127.0.0.1:" + port + "/decision/view/report?viewlet=" + TEMPLATE + "&" + parameters);
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The supplier's first non-null value within a minute. */
    public static <T> T await(Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
        T value;
        // The supplier is asked at least once; on timeout the last value, null, is returned, which
        // callers check with assertNotNull.
        while ((value = supplier.get()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return value;
    }

    /** A tuning whose costs are given. */
    public static AvatarSQLProvider provider(String orig, String avatar, long before, long after) {
        return new AvatarSQLProvider() {
            public String origSQL() {
                return orig;
            }

            public String avatarSQL() {
                return avatar;
            }

            public long formerCost() {
                return before;
            }

            public long presentCost() {
                return after;
            }

            public float efficient() {
                // The result is the relative saving: 3000 before and 2900 after give 100/3000,
                // about 0.033. Because the division is in float, a before of 0 gives infinity or
                // NaN rather than an exception.
                return (before - after) / (float) before;
            }
        };
    }
}
