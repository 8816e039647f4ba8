package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's class: gives the report presentations by type name. */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new HashMap<>();

    static {
        ACTORS.put("page", () -> "page");
    }

    /** The presentation of the type, or null for an unknown type. */
    public static Actor getActor(String type) {
        return ACTORS.get(type);
    }
}
