package com.fr.web.reportlet;

import com.fr.report.stable.fun.Actor;

/** Stand-in for the host's class: a template shown in a page of its own, with the way it is presented. */
public class EmbeddedTplReportlet {

    private final String path;
    private final Actor actor;

    EmbeddedTplReportlet(String path, Actor actor) {
        this.path = path;
        this.actor = actor;
    }

    /** The template's path (under the reportlets folder, or a class-path resource when it starts with "/"). */
    public String getPath() {
        return path;
    }

    public Actor getActor() {
        return actor;
    }
}
