package com.fr.nx.opt.core.query;

import java.io.Serializable;

/**
 * an interface for delivering query
 *
 */
public interface QueryProvider extends Serializable {
    /**
     * Supplies the query text; implementations must also stay serializable.
     */
    String getQuery();
}
