package com.fr.data;

import com.fr.base.TableData;

import java.util.Iterator;

/** Stand-in for the host's class: a template's named data sets. */
public interface TableDataSource {

    TableData getTableData(String name);

    /** The data set names in their order. */
    Iterator<String> getTableDataNameIterator();
}
