package com.fr.data.impl.measure;

import com.fr.measure.metric.DBMetric;

/** Stand-in for the host's class: the metric a data model fills as its SQL runs. */
public class DefaultDBMetric implements DBMetric {

    private String dsName;
    private String connectionName;
    private long queryTime;
    private long cursorTime;
    private long rowCount;
    private long columnCount;

    @Override
    public String getDsName() {
        return dsName;
    }

    @Override
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    @Override
    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    @Override
    public void setCursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
    }

    public long getRowCount() {
        return rowCount;
    }

    @Override
    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public long getColumnCount() {
        return columnCount;
    }

    @Override
    public void setColumnCount(long columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public long getSqlTime() {
        return queryTime + cursorTime;
    }
}
