/*
 * Checks Query value semantics and apply. Two queries are equal, and so find the same HashMap
 * entry, only when both the connection name and the SQL match. apply returns a tuned copy and
 * leaves the original as it was.
 */
package com.fr.nx.opt.core.query;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.TunerType;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

class QueryTest {

    @Test
    void equalQueriesFindTheSameMapEntry() {
        Map<Query, String> map = new HashMap<>();
        map.put(new Query("db", "select 1"), "one");
        assertEquals("one", map.get(new Query("db", "select 1")));
        assertNotEquals(new Query("db", "select 1"), new Query("other", "select 1"));
        assertNotEquals(new Query("db", "select 1"), new Query("db", "select 2"));
    }

    @Test
    void applyGivesANewQueryAndLeavesTheReceiverAlone() {
        // Only apply matters in this result: it upper-cases the SQL of the query it is given, so
        // "select 1" becomes "SELECT 1".
        TuningResult<String> upper = new TuningResult<String>() {
            @Override
            public TunerType tunerType() {
                return TunerType.CALCITE;
            }

            @Override
            public String get() {
                return null;
            }

            @Override
            public void cancel() {
            }

            @Override
            public void apply(Query query) {
                query.setQuery(query.getQuery().toUpperCase());
            }
        };
        Query raw = new Query("db", "select 1");
        Query tuned = raw.apply(upper);
        // A distinct object plus an unchanged raw query show that apply hands the result a copy,
        // not the receiver.
        assertNotSame(raw, tuned);
        assertEquals(new Query("db", "SELECT 1"), tuned);
        assertEquals(new Query("db", "select 1"), raw);
    }
}
