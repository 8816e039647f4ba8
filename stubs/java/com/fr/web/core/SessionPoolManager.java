package com.fr.web.core;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's class: the open report sessions by ID. */
public class SessionPoolManager {

    private static final Map<String, Object> SESSIONS = new ConcurrentHashMap<>();

    /** Opens a session and gives its ID. */
    public static String addSessionIDInfor(Object info) {
        String id = UUID.randomUUID().toString();
        SESSIONS.put(id, info);
        return id;
    }

    /** The session's info, or null if no session has the ID. */
    public static <T> T getSessionIDInfor(String sessionID, Class<T> type) {
        return type.cast(SESSIONS.get(sessionID));
    }
}
