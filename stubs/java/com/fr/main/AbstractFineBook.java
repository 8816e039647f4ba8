package com.fr.main;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's class: a workbook, its report sheets and its data sets.
 */
public abstract class AbstractFineBook implements TableDataSource {

    private final List<String> reportNames;
    private final Map<String, TableData> tableDatas;

    protected AbstractFineBook(List<String> reportNames, Map<String, TableData> tableDatas) {
        this.reportNames = reportNames;
        this.tableDatas = tableDatas;
    }

    public int getReportCount() {
        return reportNames.size();
    }

    public String getReportName(int index) {
        return reportNames.get(index);
    }

    @Override
    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    @Override
    public Iterator<String> getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }
}
