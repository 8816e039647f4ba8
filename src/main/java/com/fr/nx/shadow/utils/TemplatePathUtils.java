package com.fr.nx.shadow.utils;

/**
 * Template path helpers.
 */
public class TemplatePathUtils {

    private static final String PREFIX = "reportlets/";

    /**
     * Strips the leading "reportlets/", e.g. "reportlets/a/b.cpt" gives "a/b.cpt".
     */
    public static String trimPrefix(String path) {
        return path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
    }
}
