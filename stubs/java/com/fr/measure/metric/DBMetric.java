package com.fr.measure.metric;

/** Stand-in for the host's class: what one run of a data set's SQL measured. */
public interface DBMetric {

    String getDsName();

    void setDsName(String dsName);

    void setConnectionName(String connectionName);

    void setQueryTime(long queryTime);

    void setCursorTime(long cursorTime);

    void setRowCount(long rowCount);

    void setColumnCount(long columnCount);

    /** Query time plus cursor time, in ms. */
    long getSqlTime();
}
