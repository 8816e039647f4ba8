/*
 * Runs TerminalClient in a child JVM, feeds it a fixed script of answers on standard input and
 * checks what it prints. The test first seeds two small MySQL tables. It then starts the child
 * with this JVM's java binary and class path, writes every answer at once and closes the stream.
 * After a clean exit it matches the captured output for the illegal-input message, the optimized
 * join, a cost line and the error for a table that does not exist.
 */
package com.fr.nx.opt.impl.calcite.exec;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.rt.SampleServer;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TerminalClientTest {

    /**
     * Connection settings come from the db.* system properties, so the child client is given the
     * same URL, user and password the seeding uses.
     */
    private static final JDBCDatabaseConnection DB = SampleServer.database();

    @Test
    void optimisesAndComparesCostsThenGoesOnAfterAnErrorAndQuits() throws Exception {
        // CREATE TABLE IF NOT EXISTS and REPLACE INTO on primary keys let the test run again on
        // the same database without duplicate-key errors.
        try (Connection c = DB.createConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS tc_emp(id INT PRIMARY KEY, name VARCHAR(20), dept_id INT)");
            s.execute("CREATE TABLE IF NOT EXISTS tc_dept(id INT PRIMARY KEY, name VARCHAR(20))");
            s.execute("REPLACE INTO tc_emp VALUES (1,'a',1),(2,'b',2),(3,'c',1)");
            s.execute("REPLACE INTO tc_dept VALUES (1,'x'),(2,'y')");
        }
        // The answers go to the prompts in order. First come a non-number, the count of
        // DataBaseType values (one past the last index) and -1, which the test expects to be
        // refused, and then 0. Next come an empty line, then the URL, user and password, and a
        // query ended by an empty line. The script finishes with Y, c, a query on a missing table
        // and Q.
        String answers = "x\n" + DataBaseType.values().length + "\n-1\n0\n"
                + "\n" + DB.getURL() + "\n" + DB.getUser() + "\n" + DB.getPassword() + "\n"
                + "select e.name, d.name\nfrom tc_emp e join tc_dept d on e.dept_id = d.id\nwhere d.id = 1\n\n"
                + "Y\n"
                + "c\n"
                + "select * from tc_missing\n\n"
                + "Q\n";
        File out = File.createTempFile("terminal", ".out");
        // fr.home is passed on with the same default SampleServer uses, so the child sees the same
        // home folder; stderr goes to its own file so it cannot mix into the output being matched.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dfr.home=" + System.getProperty("fr.home", "fr-home"),
                TerminalClient.class.getName())
                .redirectOutput(out).redirectError(File.createTempFile("terminal", ".err")).start();
        // Closing the stream after the write gives the child end of input, so it cannot block
        // waiting for a line the script lacks.
        try (OutputStream in = p.getOutputStream()) {
            in.write(answers.getBytes(StandardCharsets.UTF_8));
        }
        // waitFor returns false if the client is still running after 120 seconds, which fails the
        // test instead of hanging it.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the client did not quit");
        assertEquals(0, p.exitValue());
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);

        assertTrue(printed.contains("Illegal input, please input again:"), printed);
        // The group takes the SELECT line and each following line that is neither empty nor starts
        // with '-', so it stops before a blank line or the next "->" heading.
        Matcher optimised = Pattern.compile("->Optimized sql is:\\s+(SELECT[^\\n]*\\n(?:[^-\\n][^\\n]*\\n)*)").matcher(printed);
        assertTrue(optimised.find(), printed);
        assertTrue(optimised.group(1).contains("`tc_emp`") && optimised.group(1).contains("`tc_dept`"), optimised.group(1));
        assertTrue(Pattern.compile("Original sql cost:\\d+\\s+Optimized sql cost:\\d+").matcher(printed).find(), printed);
        // The missing table must not end the session: its error is printed after "see log:", and
        // the later Q still ends the process with exit code 0.
        assertTrue(printed.contains("Optimize sql error, see log:\nAt line 0, column 0: Object 'tc_missing' not found"), printed);
    }
}
