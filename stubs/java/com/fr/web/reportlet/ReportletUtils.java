package com.fr.web.reportlet;

import com.fr.report.stable.fun.Actor;

/** Stand-in for the host's class: makes reportlets. */
public class ReportletUtils {

    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, Actor actor) {
        return new EmbeddedTplReportlet(path, actor);
    }
}
