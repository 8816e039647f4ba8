/*
 * Pairs a processed query with the raw SQL it came from and the QuenchingInfo that describes the
 * processing; quota info and function parameters are read straight through that info.
 */
package com.fr.nx.opt.rt.db.query;

import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.rt.db.QuenchingInfo;

import java.util.Map;

public class PreparedQuery extends Query {

    private final String rawQuery;
    private final QuenchingInfo quenchingInfo;

    /**
     * With no processing, the raw and processed query are the same string and QuenchingInfo.NONE
     * is used.
     */
    public PreparedQuery(String connName, String query) {
        this(connName, query, QuenchingInfo.NONE, query);
    }

    public PreparedQuery(String connName, String rawQuery, QuenchingInfo quenchingInfo, String query) {
        super(connName, query);
        this.rawQuery = rawQuery;
        this.quenchingInfo = quenchingInfo;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public QuenchingInfo getQuenchingInfo() {
        return quenchingInfo;
    }

    public Map<String, Boolean> getQuotaInfo() {
        return this.getQuenchingInfo().getQuotaInfo();
    }

    public Map<String, Object> getFuncParams() {
        return this.getQuenchingInfo().getFuncParams();
    }
}
