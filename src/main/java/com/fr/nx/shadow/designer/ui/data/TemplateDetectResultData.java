package com.fr.nx.shadow.designer.ui.data;

import java.util.Set;

/**
 * Result of a template check: groups of tables by title.
 */
public interface TemplateDetectResultData {

    boolean containsKey(String title);

    void putDetectMutiTableData(String title, DetectMutiTableData data);

    DetectMutiTableData getDetectMutiTableData(String title);

    /**
     * The titles of the groups, in the order they were put.
     */
    Set<String> keySet();
}
