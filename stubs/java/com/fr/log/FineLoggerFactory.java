package com.fr.log;

/** Stand-in for the host's class: gives the host's logger. */
public class FineLoggerFactory {

    private static final FineLogger LOGGER = new FineLogger();

    public static FineLogger getLogger() {
        return LOGGER;
    }
}
