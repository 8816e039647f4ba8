package com.fr.base;

/** Stand-in for the host's class: the server's settings. */
public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /** The charset of the server's pages. */
    public String getServerCharset() {
        return "UTF-8";
    }
}
