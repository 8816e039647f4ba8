/*
 * Fallback detection step that never inspects the template. detect leaves the result untouched and
 * returns 1, the pass value, and errorCount reports 0, so a detection using only this adapter
 * passes with no entries.
 */
package com.fr.nx.shadow.designer.ui.detect.adapter.impl;

import com.fr.design.mainframe.JTemplate;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.detect.adapter.SCDetectAdapter;
import com.fr.nx.shadow.designer.ui.detect.filter.impl.SCWatermarkFilter;

/**
 * The default check: keeps its filter, adds nothing and always passes.
 */
public class SCDefaultSCDetectAdapter implements SCDetectAdapter {

    private final SCWatermarkFilter filter;

    public SCDefaultSCDetectAdapter(SCWatermarkFilter filter) {
        this.filter = filter;
    }

    @Override
    public int detect(TemplateDetectResultData result, JTemplate jt) {
        return 1;
    }

    @Override
    public int errorCount(JTemplate jt) {
        return 0;
    }
}
