/*
 * Runs the one-stop template check on the template currently being edited by passing one shared
 * result object through a chain of detect adapters. A static list holds the default adapter with a
 * watermark filter and the SQL adapter, and register appends more. detect first records sheet
 * index-to-name pairs, then combines each adapter's status into detectStatus, which
 * getDetectStatus returns. errorCount sums the adapters' counts, but returns -1 for files outside
 * the environment and for templates that have no earlier shadow version.
 */
package com.fr.nx.shadow.designer.ui.detect;

import com.fr.design.file.HistoryTemplateListCache;
import com.fr.design.mainframe.JTemplate;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.AbstractFineBook;
import com.fr.nx.shadow.designer.ui.data.SheetIndexToName;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.data.impl.DefaultTemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.detect.adapter.SCDetectAdapter;
import com.fr.nx.shadow.designer.ui.detect.adapter.impl.SCDefaultSCDetectAdapter;
import com.fr.nx.shadow.designer.ui.detect.adapter.impl.SCSqlDetectAdapter;
import com.fr.nx.shadow.designer.ui.detect.filter.impl.SCWatermarkFilter;
import com.fr.nx.shadow.manager.SCManagerFactory;
import com.fr.nx.shadow.utils.TemplatePathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优慧模板一站式检测
 **/
public class SCDefaultSCTemplateHelperDetect implements SCTemplateHelperDetect {
    private static final List<SCDetectAdapter> SC_DETECT_ADAPTERS = new ArrayList<>();

    /**
     * The singleton is built before the static block fills the list, yet it holds the same list
     * object. So it sees both built-in adapters and any adapter added later through register.
     */
    private static SCDefaultSCTemplateHelperDetect instance = new SCDefaultSCTemplateHelperDetect(SC_DETECT_ADAPTERS);

    static {
        SC_DETECT_ADAPTERS.add(new SCDefaultSCDetectAdapter(new SCWatermarkFilter()));
        // 添加sql 适配器
        SC_DETECT_ADAPTERS.add(new SCSqlDetectAdapter());
    }

    /**
     * 注册新的检测器
     */
    public static void register(SCDetectAdapter adapter) {
        SC_DETECT_ADAPTERS.add(adapter);
    }

    /**
     * 获取实例
     */
    public static SCTemplateHelperDetect getInstance() {
        return instance;
    }

    private List<SCDetectAdapter> scDetectAdapters = new ArrayList<>();

    /**
     * Outcome of the most recent detect call. It stays false until detect has run.
     */
    private boolean detectStatus;

    private SCDefaultSCTemplateHelperDetect(List<SCDetectAdapter> scDetectAdapters) {
        this.scDetectAdapters = scDetectAdapters;
    }

    @Override
    public TemplateDetectResultData detect() {
        DefaultTemplateDetectResultData result = new DefaultTemplateDetectResultData();

        JTemplate currentEditingTemplate = HistoryTemplateListCache.getInstance().getCurrentEditingTemplate();

        // 检测前准备数据
        dataPrepareBeforeDetect(currentEditingTemplate);
        // Status starts at 1 and is ANDed bitwise with each adapter's result, so a single 0 fails
        // the whole run (1 & 1 & 0 = 0). Adapters after a failure still run and fill the result.
        // With no adapters the status stays 1.
        int status = 1;
        for (SCDetectAdapter adapter : scDetectAdapters) {
            status = status & adapter.detect(result, currentEditingTemplate);
        }

        detectStatus = status == 1;
        return result;
    }

    @Override
    public int errorCount(JTemplate jt) {

        if (!jt.getEditingFILE().isEnvFile()) {
            // -1 means there is no count to report, which is different from a count of 0 errors.
            return -1;
        }
        // 是否首次保存，若无前期版本，则不提示
        if (isFirstSave(jt)) {
            return -1;
        }

        int result = 0;
        for (SCDetectAdapter adapter : scDetectAdapters) {
            // Adapters are asked one after another and their counts are added. For example, counts
            // 2 and 3 give 5.
            result += adapter.errorCount(jt);
        }
        return result;
    }

    private void dataPrepareBeforeDetect(JTemplate currentEditingTemplate) {
        Object target = currentEditingTemplate.getTarget();
        SheetIndexToName sheetIndexToName = SheetIndexToName.getInstance();

        // Workbooks supply their report names, and forms supply the widget names of their element
        // cases. Both use the list position as the sheet index in the shared SheetIndexToName
        // instance. Any other target records nothing.
        if (target instanceof AbstractFineBook) {
            AbstractFineBook finebook = (AbstractFineBook) target;
            for (int i = 0; i < finebook.getReportCount(); ++i) {
                sheetIndexToName.addSheetName(i, finebook.getReportName(i));

            }
        }
        if (target instanceof Form) {
            ElementCaseEditorProvider[] elementCases = (((Form) target).getElementCases());
            for (int i = 0; i < elementCases.length; ++i) {
                sheetIndexToName.addSheetName(i, elementCases[i].getWidgetName());
            }
        }
    }

    @Override
    public boolean isFirstSave(JTemplate jt) {
        // A template counts as a first save when the shadow manager has no history shadow template
        // for its path with the prefix trimmed.
        return !SCManagerFactory.sharedManager().hasHistoryShadowTemplate(TemplatePathUtils.trimPrefix (jt.getPath()));
    }

    @Override
    public boolean getDetectStatus() {
        return detectStatus;
    }
}
