/*
 * Table model over precomputed rows, with headers from the given STAColumn array. Cells are plain
 * array lookups, no column code runs.
 */
package com.fr.nx.opt.web.data.base;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

import java.util.List;

/**
 * STA DataModel, which means statistics data model
 */
public class STADataModel<T> extends AbstractDataModel {

    STAColumn<T>[] columns;

    List<Object[]> rows;

    public STADataModel(STAColumn<T>[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return columns[columnIndex].name();
    }

    @Override
    public int getRowCount() throws TableDataException {
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // Each row array is indexed by column position, so it must hold at least columns.length
        // entries.
        return rows.get(rowIndex)[columnIndex];
    }
}
