package com.fr.data.impl;

import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.intercept.AbstractDataModelProxy;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's class: runs its SQL at the first read, between the plug-in's hooks, keeps all
 * rows in memory and fills its metric (query time, cursor time, rows, columns).
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {

    private String[] columnNames;
    private List<Object[]> rows;

    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    private synchronized void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        AbstractDataModelProxy.beforeMethodCall(this);
        try (java.sql.Connection conn = database.createConnection();
             Statement statement = conn.createStatement()) {
            long start = System.currentTimeMillis();
            ResultSet rs = statement.executeQuery(sql);
            long queried = System.currentTimeMillis();
            metric.setQueryTime(queried - start);
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            List<Object[]> list = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                list.add(row);
            }
            metric.setCursorTime(System.currentTimeMillis() - queried);
            metric.setRowCount(list.size());
            metric.setColumnCount(names.length);
            columnNames = names;
            rows = list;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
        AbstractDataModelProxy.afterMethodCall(this);
    }

    @Override
    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        load();
        return columnNames[columnIndex];
    }

    @Override
    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        load();
        return rows.get(rowIndex)[columnIndex];
    }

    @Override
    public synchronized void release() {
        rows = null;
        columnNames = null;
    }
}
