package com.fr.stable.web;

/**
 * Stand-in for the host's interface: names under which a report session's name space holds its values.
 */
public interface SessionInfo {

    String RELATIVE_PATH = "relativePath";

    String SESSIONID = "sessionID";
}
