/*
 * Checks both halves of parameter handling: quenching turns a data set's SQL into a form a tuner
 * can parse, and annealing restores the parameter form in tuned SQL. The second test shows
 * ${if(...)} formulas being evaluated with the thread's saved parameter values. Those values then
 * become part of the prepared query's identity.
 */
package com.fr.nx.opt.rt.db;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.script.Calculator;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class DollarUtilsTest {

    @Test
    void unquotedParametersAreQuotedForTuningAndUnquotedAgainAfter() throws Exception {
        String sql = "select * from t where city = '${city}' and id > ${n}";
        PreparedQuery prepared = DollarUtils.quenching(data(sql));
        // Only ${n} gains quotes, because '${city}' was already a literal; the raw query keeps the
        // untouched input SQL.
        assertEquals("select * from t where city = '${city}' and id > '${n}'", prepared.getQuery());
        assertEquals(sql, prepared.getRawQuery());
        // Annealing strips the quotes from ${n} again because the raw query had it bare, while the
        // city literal stays quoted.
        assertEquals("select a from t where city = '${city}' and id > ${n}",
                DollarUtils.annealing("select a from t where city = '${city}' and id > '${n}'", prepared));
    }

    @Test
    void ifFormulasAreRenderedWithTheSessionValuesTheyTest() throws Exception {
        String sql = "select * from t where id > ${n} ${if(len(city) == 0, \"\", \"and city = '\" + city + \"'\")}";
        try {
            // The formula reads city from the namespace saved on this thread, so it renders as
            // "and city = 'x'" and its key records city:x.
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("city", "x")));
            PreparedQuery x = DollarUtils.quenching(data(sql));
            assertEquals("select * from t where id > '${n}' and city = 'x'", x.getQuery());
            assertEquals("city:x", x.getQuenchingInfo().funcParamKey());
            assertEquals("select * from t where id > ${n} and city = 'x'", DollarUtils.annealing(x.getQuery(), x));

            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("city", "")));
            // With an empty city the formula renders nothing, so the prepared query no longer
            // equals x.
            assertNotEquals(x, DollarUtils.quenching(data(sql)));
        } finally {
            // Resetting to null keeps the saved value from leaking into later tests on the same
            // thread.
            Calculator.putThreadSavedNameSpace(null);
        }
    }

    private static DBTableData data(String sql) {
        return new DBTableData(new NameDatabaseConnection("test"), sql);
    }
}
