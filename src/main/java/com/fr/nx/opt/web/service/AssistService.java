/*
 * Sends the tail of the server log file as a plain-text download. The file is found from the
 * LOG_HOME system property. Lines are read backwards from the end of the file, up to a limit. They
 * are then written out in reverse, so the download keeps the file's original line order. A missing
 * file returns without writing any response.
 */
package com.fr.nx.opt.web.service;

import com.fr.third.org.apache.commons.io.input.ReversedLinesFileReader;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AssistService {

    /**
     * Holder class gives lazy, thread-safe creation of the single instance on first getInstance
     * call.
     */
    private static final class InstanceHolder {
        static final AssistService instance = new AssistService();
    }

    public static AssistService getInstance() {
        return AssistService.InstanceHolder.instance;
    }


    public void printFanRuanLog(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Default limit of 10000 lines.
        printFanRuanLog(req, res, 10 * 1000);
    }

    public void printFanRuanLog(HttpServletRequest req, HttpServletResponse res, int len) throws Exception {
        String path = System.getProperty("LOG_HOME") + "/../logs/fanruan.log";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        List<String> lines = new ArrayList<>();
        // read the last len lines, newest first
        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(file, StandardCharsets.UTF_8)) {
            String line;
            int remaining = len;
            // The limit is checked after each read, so len 0 adds nothing and a negative len never
            // reaches zero and reads the whole file.
            while ((line = reader.readLine()) != null && remaining != 0) {
                lines.add(line);
                remaining--;
            }
        }

        // reset clears any buffered output and headers before the download headers are set.
        res.reset();
        res.setContentType("text/plain");
        res.setHeader("extension", "txt");
        res.setHeader("Content-Disposition", "attachment; filename=fanruan_" + len + ".log");

        try (PrintWriter writer = WebUtils.createPrintWriter(res)) {
            if (lines.size() > 0) {
                // Lines were collected newest first; iterating backwards restores file order. Each
                // line gets a "\n" ending.
                for (int i = lines.size() - 1; i >= 0; i--) {
                    writer.write(lines.get(i) + "\n");
                }
            }
            writer.flush();
        }
    }
}
