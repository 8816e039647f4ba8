package com.fr.report.stable.fun;

/** Stand-in for the host's class: the way a report is presented (e.g. "page": paged view). */
public interface Actor {

    /** The presentation's type name. */
    String panelType();
}
