package com.fr.nx.shadow.designer.ui.data;

import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectSingleTableData;

import java.util.Set;

/**
 * A group of single tables by key.
 */
public interface DetectMutiTableData {

    boolean containsKey(String key);

    void putDetectSingleTableData(String key, DefaultDetectSingleTableData data);

    DefaultDetectSingleTableData getDetectSingleTableData(String key);

    /**
     * The keys of the tables, in the order they were put.
     */
    Set<String> keySet();
}
