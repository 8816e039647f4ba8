package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.nx.opt.rt.intercept.DBTableDataGetQueryProxy;
import com.fr.script.Calculator;

import java.util.Objects;

/** Stand-in for the host's class: a data set of an SQL query on a connection. */
public class DBTableData extends AbstractParameterTableData {

    private Connection database;
    private String query;

    public DBTableData() {
    }

    /** As read from a template: the parameters are those written as {@code ${name}} in the query. */
    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
        setParameters(ParameterHelper.analyze4Parameters(query, false));
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The query as the plug-in's hook gives it, with its parameters rendered from the calculator; the SQL
     * runs at the model's first read.
     */
    @Override
    public DataModel createDataModel(Calculator calculator) {
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, getParameters(calculator)));
        return new MemCachedDBDataModel(database, DBTableDataGetQueryProxy.getNewQuery(this, ps));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DBTableData)) {
            return false;
        }
        DBTableData other = (DBTableData) o;
        return Objects.equals(database, other.database) && Objects.equals(query, other.query);
    }

    @Override
    public int hashCode() {
        return Objects.hash(database, query);
    }
}
