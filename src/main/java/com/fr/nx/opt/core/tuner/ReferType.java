package com.fr.nx.opt.core.tuner;

/**
 * reference type for tuning
 *
 */
public enum ReferType {
    /**
     * Kind of reference a tuner shows; CALCITE reports SQL.
     */
    SQL,
    HTML,
    TEXT,
    LOG
}
