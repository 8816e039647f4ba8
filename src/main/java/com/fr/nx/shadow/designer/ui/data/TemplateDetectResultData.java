package com.fr.nx.shadow.designer.ui.data;

/**
 * Result of a template check: groups of tables by title.
 */
public interface TemplateDetectResultData {

    boolean containsKey(String title);

    void putDetectMutiTableData(String title, DetectMutiTableData data);

    DetectMutiTableData getDetectMutiTableData(String title);
}
