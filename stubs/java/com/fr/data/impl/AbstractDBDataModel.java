package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.measure.metric.DBMetric;

/**
 * Stand-in for the host's class: a data model that runs SQL on a connection. The fields
 * {@code sql}, {@code database} and {@code metric} are read when the SQL runs, so hooks may set
 * them between creation and the first read of the data.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    protected Connection database;
    protected String sql;
    protected DBMetric metric = new DefaultDBMetric();

    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public DBMetric getMetric() {
        return metric;
    }
}
