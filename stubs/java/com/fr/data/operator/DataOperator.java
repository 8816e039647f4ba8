package com.fr.data.operator;

import com.fr.base.ParameterHelper;
import com.fr.data.impl.DBTableData;
import com.fr.stable.ParameterProvider;

/** Stand-in for the host's class: data set services of the designer. */
public class DataOperator {

    public static DataOperator getInstance() {
        return Holder.INSTANCE;
    }

    /** The {@code ${...}} parameters written in the data set's query. */
    public ParameterProvider[] getTableDataParameters(DBTableData tableData) {
        return ParameterHelper.analyze4Parameters(tableData.getQuery(), false);
    }

    private static final class Holder {
        static final DataOperator INSTANCE = new DataOperator();
    }
}
