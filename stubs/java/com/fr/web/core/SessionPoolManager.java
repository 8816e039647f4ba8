package com.fr.web.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Stand-in for the host's class: the open report sessions by ID; a session lasts 30 minutes. */
public class SessionPoolManager {

    private static final long LIFETIME = TimeUnit.MINUTES.toMillis(30);

    private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();

    /** Opens a session and gives its ID. */
    public static synchronized String addSessionIDInfor(Object info) {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = SESSIONS.values().iterator(); it.hasNext(); ) {
            if (it.next().created + LIFETIME < now) {
                it.remove();
            }
        }
        String id = UUID.randomUUID().toString();
        SESSIONS.put(id, new Session(info, now));
        return id;
    }

    /** The session's info if the session is open and its info is of the type, else null. */
    public static synchronized <T> T getSessionIDInfor(String sessionID, Class<T> type) {
        Session session = SESSIONS.get(sessionID);
        return session != null && type.isInstance(session.info) ? type.cast(session.info) : null;
    }

    private static final class Session {
        final Object info;
        final long created;

        Session(Object info, long created) {
            this.info = info;
            this.created = created;
        }
    }
}
