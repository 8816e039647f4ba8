/*
 * Turns the SQL tuning tips pending for a template's path into an entry of the shared detection
 * result. It finds or creates the SQL tuning multi-table section, then a single slow-SQL table
 * whose description lists the tips' data source names. It appends one SCSqlRecordItem per tip to
 * that table. errorCount reports how many tips are pending.
 */
package com.fr.nx.shadow.designer.ui.detect.adapter.impl;

import com.fr.design.mainframe.JTemplate;
import com.fr.locale.InterProviderFactory;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsHelper;
import com.fr.nx.shadow.designer.ui.data.DetectMutiTableData;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectMutiTableData;
import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectSingleTableData;
import com.fr.nx.shadow.designer.ui.detect.adapter.SCDetectAdapter;
import com.fr.nx.shadow.record.SCRecordLevel;
import com.fr.nx.shadow.record.item.impl.SCSqlRecordItem;

import java.util.Collection;
import java.util.stream.Collectors;

public class SCSqlDetectAdapter implements SCDetectAdapter {
    @Override
    public int detect(TemplateDetectResultData result, JTemplate jt) {
        Collection<? extends TuningTip> tips = TuningTipsHelper.scTips2Handle(jt.getPath());

        // With no tips nothing is added to the result, yet the method still returns 1.
        if (tips.size() > 0) {

            String mutiTableKey = InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tips_Pane_Title");
            if (!result.containsKey(mutiTableKey)) {
                result.putDetectMutiTableData(mutiTableKey, new DefaultDetectMutiTableData());
            }

            DetectMutiTableData mutiData = result.getDetectMutiTableData(mutiTableKey);

            String key = InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Slow_Reminder_Title");
            String advice = InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Slow_Reminder_Advice");
            // The data source names are joined with commas after the localized text. For example,
            // tips on sources a and b give the description followed by "a,b".
            String description = InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Slow_Reminder_Description")
                    + tips.stream().map(tip -> tip.getDsName())
                    .collect(Collectors.joining(","));

            // The advice and description are set only when the table is first created. If the
            // table already exists, it keeps its text and only receives the new items below.
            if (!mutiData.containsKey(key)) {
                mutiData.putDetectSingleTableData(key,
                        new DefaultDetectSingleTableData(key, key, advice, description, SCRecordLevel.QUESTION));
            }
            mutiData.getDetectSingleTableData(key)
                    .addSCRecordItems(
                            tips.stream().map(scTip -> new SCSqlRecordItem(scTip)).collect(Collectors.toList())
                    );

        }
        // The return value is always 1, so this adapter never makes the combined status in
        // SCDefaultSCTemplateHelperDetect fail.
        return 1;
    }

    @Override
    public int errorCount(JTemplate jt) {
        // scTips2Handle is called again here, so the count reflects the tips pending at the time
        // of this call.
        return TuningTipsHelper.scTips2Handle(jt.getPath()).size();
    }
}
