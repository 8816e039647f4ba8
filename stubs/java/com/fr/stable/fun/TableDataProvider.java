package com.fr.stable.fun;

import com.fr.base.Parameter;
import com.fr.script.Calculator;

/**
 * Stand-in for the host's interface: a plug-in's hook into how a data set's SQL is built.
 */
public interface TableDataProvider {

    /**
     * May change the parameters before they are filled into the SQL.
     */
    void processParametersBeforeAnalyzeSQL(Parameter[] parameters, Calculator calculator);

    /**
     * @return the SQL to use instead, or an empty text to keep it
     */
    String processTableDataSQL(Parameter[] parameters, String sql, Calculator calculator);
}
