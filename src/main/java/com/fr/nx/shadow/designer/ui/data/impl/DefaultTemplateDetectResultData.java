/*
 * Top level of a detection result. It maps each group title to its group of single tables in a
 * LinkedHashMap, so titles come back in first-put order and a repeated title replaces the group in
 * place.
 */
package com.fr.nx.shadow.designer.ui.data.impl;

import com.fr.nx.shadow.designer.ui.data.DetectMutiTableData;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Groups kept in the order they were put.
 */
public class DefaultTemplateDetectResultData implements TemplateDetectResultData {

    private final Map<String, DetectMutiTableData> groups = new LinkedHashMap<>();

    @Override
    public boolean containsKey(String title) {
        return groups.containsKey(title);
    }

    @Override
    public void putDetectMutiTableData(String title, DetectMutiTableData data) {
        groups.put(title, data);
    }

    @Override
    public DetectMutiTableData getDetectMutiTableData(String title) {
        // Returns null for a title that was never put.
        return groups.get(title);
    }

    @Override
    public Set<String> keySet() {
        return groups.keySet();
    }
}
