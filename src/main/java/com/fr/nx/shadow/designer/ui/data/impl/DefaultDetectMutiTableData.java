/*
 * Holds the single-table results of one group in a LinkedHashMap, so keySet iterates in first-put
 * order. Putting an existing key replaces its table but keeps the key's original position.
 */
package com.fr.nx.shadow.designer.ui.data.impl;

import com.fr.nx.shadow.designer.ui.data.DetectMutiTableData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Single tables kept in the order they were put.
 */
public class DefaultDetectMutiTableData implements DetectMutiTableData {

    private final Map<String, DefaultDetectSingleTableData> tables = new LinkedHashMap<>();

    @Override
    public boolean containsKey(String key) {
        return tables.containsKey(key);
    }

    @Override
    public void putDetectSingleTableData(String key, DefaultDetectSingleTableData data) {
        tables.put(key, data);
    }

    @Override
    public DefaultDetectSingleTableData getDetectSingleTableData(String key) {
        return tables.get(key);
    }

    @Override
    public Set<String> keySet() {
        // Returns the live key view, so removing through it also removes the table from this
        // object.
        return tables.keySet();
    }
}
