package com.fr.nx.shadow.designer.ui.data;

import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectSingleTableData;

/**
 * A group of single tables by key.
 */
public interface DetectMutiTableData {

    boolean containsKey(String key);

    void putDetectSingleTableData(String key, DefaultDetectSingleTableData data);

    DefaultDetectSingleTableData getDetectSingleTableData(String key);
}
