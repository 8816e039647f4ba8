package com.fr.nx.shadow.designer.ui.detect;

import com.fr.design.mainframe.JTemplate;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;

/**
 * One-stop check of the template being edited.
 */
public interface SCTemplateHelperDetect {

    /**
     * Checks the template being edited.
     */
    TemplateDetectResultData detect();

    /**
     * Number of problems found in the template, or -1 when no count applies.
     */
    int errorCount(JTemplate jt);

    /**
     * Whether the template has no earlier saved version.
     */
    boolean isFirstSave(JTemplate jt);

    /**
     * Whether the last detect passed every adapter.
     */
    boolean getDetectStatus();
}
