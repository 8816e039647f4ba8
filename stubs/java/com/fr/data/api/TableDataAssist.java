package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;

/** Stand-in for the host's class: looks data sets up. */
public class TableDataAssist {

    public static TableData getTableData(TableDataSource source, String name) {
        return source.getTableData(name);
    }
}
