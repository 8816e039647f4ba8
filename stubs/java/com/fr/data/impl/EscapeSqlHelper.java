package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.script.Calculator;
import com.fr.stable.fun.TableDataProvider;

/**
 * Stand-in for the host's class: the host's own SQL hook, which escapes single quotes in text
 * parameter values so that a value stays inside its SQL string literal.
 */
public class EscapeSqlHelper implements TableDataProvider {

    public static EscapeSqlHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void processParametersBeforeAnalyzeSQL(Parameter[] parameters, Calculator calculator) {
        for (Parameter parameter : parameters) {
            if (parameter.getValue() instanceof String) {
                parameter.setValue(((String) parameter.getValue()).replace("'", "''"));
            }
        }
    }

    @Override
    public String processTableDataSQL(Parameter[] parameters, String sql, Calculator calculator) {
        return null;
    }

    private static final class Holder {
        static final EscapeSqlHelper INSTANCE = new EscapeSqlHelper();
    }
}
