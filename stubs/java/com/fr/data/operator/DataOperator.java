package com.fr.data.operator;

import com.fr.base.ParameterHelper;
import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.stable.ParameterProvider;

/** Stand-in for the host's class: data set services of the designer. */
public class DataOperator {

    public static DataOperator getInstance() {
        return Holder.INSTANCE;
    }

    /** The {@code ${...}} parameters written in a DB data set's query; none for other data sets. */
    public ParameterProvider[] getTableDataParameters(TableData tableData) {
        if (tableData instanceof DBTableData) {
            return ParameterHelper.analyze4Parameters(((DBTableData) tableData).getQuery(), false);
        }
        return new ParameterProvider[0];
    }

    private static final class Holder {
        static final DataOperator INSTANCE = new DataOperator();
    }
}
