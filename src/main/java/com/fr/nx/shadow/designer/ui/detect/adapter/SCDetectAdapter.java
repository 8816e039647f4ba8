package com.fr.nx.shadow.designer.ui.detect.adapter;

import com.fr.design.mainframe.JTemplate;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;

/**
 * One check run on the template being edited.
 */
public interface SCDetectAdapter {

    /**
     * Adds what it finds to the result; returns 1 when the template passes.
     */
    int detect(TemplateDetectResultData result, JTemplate jt);

    /**
     * Number of problems this check finds in the template.
     */
    int errorCount(JTemplate jt);
}
