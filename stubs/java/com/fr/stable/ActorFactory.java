package com.fr.stable;

import com.fr.report.stable.fun.Actor;

/** Stand-in for the host's class: gives the report presentations by type name; this host has only "page". */
public class ActorFactory {

    private static final Actor PAGE = () -> "page";

    /** The presentation of the type, or null for an unknown type. */
    public static Actor getActor(String type) {
        return PAGE.panelType().equals(type) ? PAGE : null;
    }
}
