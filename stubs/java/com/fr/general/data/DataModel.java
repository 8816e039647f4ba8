package com.fr.general.data;

/** Stand-in for the host's class: the rows of a data set. */
public interface DataModel {

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /** Frees what the model holds. */
    void release();
}
