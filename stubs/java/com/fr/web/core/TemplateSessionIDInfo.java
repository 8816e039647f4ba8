package com.fr.web.core;

/** Stand-in for the host's class: the session of a template being shown. */
public class TemplateSessionIDInfo {

    private final String relativePath;

    public TemplateSessionIDInfo(String relativePath) {
        this.relativePath = relativePath;
    }

    /** The template's path. */
    public String getRelativePath() {
        return relativePath;
    }
}
