package com.fr.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host's class: the host's logger. Fills {@code {}} placeholders with the arguments in
 * order (a last Throwable argument left over is printed with its stack trace) and writes each line to
 * stderr and to {@code LOG_HOME/../logs/fanruan.log}.
 */
public class FineLogger {

    private final File file;

    FineLogger() {
        if (System.getProperty("LOG_HOME") == null) {
            System.setProperty("LOG_HOME", new File(System.getProperty("fr.home", "fr-home"), "home").getAbsolutePath());
        }
        String home = System.getProperty("LOG_HOME");
        // LOG_HOME itself must exist for the "/../" in the path to resolve.
        new File(home).mkdirs();
        file = new File(home + "/../logs/fanruan.log");
        file.getParentFile().mkdirs();
    }

    public void debug(String msg, Object... args) {
        log("DEBUG", null, msg, args);
    }

    public void info(String msg, Object... args) {
        log("INFO", null, msg, args);
    }

    public void warn(String msg, Object... args) {
        log("WARN", null, msg, args);
    }

    public void error(String msg, Object... args) {
        log("ERROR", null, msg, args);
    }

    public void error(Throwable t, String msg, Object... args) {
        log("ERROR", t, msg, args);
    }

    private void log(String level, Throwable t, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .append(' ').append(level).append(" [").append(Thread.currentThread().getName()).append("] ");
        int used = 0;
        String text = String.valueOf(msg);
        int from = 0;
        int at;
        while ((at = text.indexOf("{}", from)) >= 0 && used < args.length) {
            sb.append(text, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(text.substring(from)).append(System.lineSeparator());
        if (t == null && used < args.length && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            sb.append(trace);
        }
        write(sb.toString());
    }

    private synchronized void write(String line) {
        System.err.print(line);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line);
        } catch (IOException e) {
            System.err.println("log file not written: " + e);
        }
    }
}
