/*
 * Opens the SQL tuning tip of a clicked record in a result viewer.
 */
package com.fr.nx.shadow.designer.handler.impl;

import com.fr.nx.opt.design.viewer.MixedResultViewer;
import com.fr.nx.opt.design.viewer.ResultViewHelper;
import com.fr.nx.shadow.designer.handler.SCJumpHandler;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;
import com.fr.nx.shadow.record.jumper.impl.SCSqlJumper;

public class SCSqlResultViewerHandler implements SCJumpHandler {
    @Override
    public void handle(SCRecordJumper jumper, int level) {
        // The cast expects only SCSqlJumper instances here, and any other jumper raises
        // ClassCastException. The level argument is not used.
        ResultViewHelper.view(((SCSqlJumper)jumper).getTip(), new MixedResultViewer());
    }
}
