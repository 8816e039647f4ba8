package com.fr.nx.opt.web.data.base;

import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.List;

/**
 * Stat Table Data without limit
 */
public abstract class BaseSTATableData<T> extends AbstractParameterTableData {

    T source;

    public BaseSTATableData(T object) {
        this.source = object;
    }


    @Override
    public DataModel createDataModel(Calculator calculator) {
        // Parameters are processed against the caller's calculator before rows are built.
        Calculator.processParameters(calculator, getParameters(calculator));
        return new STADataModel<>(getColumns(), getRowData(source));
    }

    /**
     * get rows
     * @param source objects
     * @return rows, each row contains fields with same size
     */
    public abstract List<Object[]> getRowData(T source);

    /**
     * column meta show in report
     * @return column meta
     */
    public abstract STAColumn<T>[] getColumns();

    /**
     * @return column to order rows by, none by default
     */
    public STAColumn<T> orderBy() {
        return null;
    }
}
