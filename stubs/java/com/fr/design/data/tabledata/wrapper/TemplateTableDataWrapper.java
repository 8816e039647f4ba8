package com.fr.design.data.tabledata.wrapper;

import com.fr.base.TableData;

/** Stand-in for the host's class: a template's named table data as shown in the data-set tree. */
public class TemplateTableDataWrapper {

    private final TableData tableData;
    private final String tableDataName;

    public TemplateTableDataWrapper(TableData tableData, String tableDataName) {
        this.tableData = tableData;
        this.tableDataName = tableDataName;
    }

    public TableData getTableData() {
        return tableData;
    }

    public String getTableDataName() {
        return tableDataName;
    }
}
