/*
 * Runs the template detector on a current editing template whose path has tips for two data sets,
 * ds1 and ds2, in the shared tips manager. The first test checks that detection groups both tips
 * as SQL record items under the slow-reminder entry of the tuning-tips section, and that the
 * detector reports a status. The second checks that the error count is -1 before the template's
 * shadow history exists, and 2 once one save has written a copy under shadow. The tips manager is
 * registered once, before any test adds tips.
 */
package com.fr.nx.shadow.designer.ui.detect;

import com.fr.design.file.HistoryTemplateListCache;
import com.fr.design.mainframe.JTemplate;
import com.fr.file.FILE;
import com.fr.locale.InterProviderFactory;
import com.fr.main.impl.WorkBook;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.base.TuningTipsManagerProvider;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectSingleTableData;
import com.fr.nx.shadow.manager.SCManagerFactory;
import com.fr.nx.shadow.record.item.impl.SCSqlRecordItem;
import com.fr.workspace.WorkContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SCDefaultSCTemplateHelperDetectTest {

    @BeforeAll
    static void registerTipsManager() {
        // This is registered once for the class, before either test adds tips through the manager.
        WorkContext.register(TuningTipsManagerProvider.class, new TuningTipsManager());
    }

    /**
     * Adds one tip per data set, keyed by the path, with SQL "select * from ds1" or "select * from
     * ds2". It then wraps a one-sheet workbook in a template whose file is reportlets/<path>. The
     * manager is not cleared between tests, so tips pile up under a reused path.
     */
    private static JTemplate<WorkBook, Object> templateWithTips(String path) {
        for (String ds : new String[]{"ds1", "ds2"}) {
            TuningTipsManager.getInstance().add(new TuningTip<TuningResult<?>>(new TDQuery(path, "test", ds, "select * from " + ds)));
        }
        WorkBook book = new WorkBook(Collections.singletonList("sheet1"), Collections.emptyMap());
        return new JTemplate<>(book, new FILE("reportlets/" + path, true));
    }

    /**
     * Expected keys are looked up through the same localization provider, so the assertions hold
     * in any locale.
     */
    private static String text(String key) {
        return InterProviderFactory.getProvider().getLocText(key);
    }

    @Test
    void detectGroupsTheTipsOfTwoDataSets() {
        HistoryTemplateListCache.getInstance().setCurrentEditingTemplate(templateWithTips("sc/detect.cpt"));

        TemplateDetectResultData result = SCDefaultSCTemplateHelperDetect.getInstance().detect();

        String title = text("Fine-Plugin-Engine_SQL_Tuning_Tips_Pane_Title");
        String key = text("Fine-Plugin-Engine_SQL_Tuning_Slow_Reminder_Title");
        assertTrue(result.containsKey(title));
        DefaultDetectSingleTableData reminder = result.getDetectMutiTableData(title).getDetectSingleTableData(key);
        assertEquals(2, reminder.getSCRecordItems().size());
        assertTrue(reminder.getSCRecordItems().stream().allMatch(item -> item instanceof SCSqlRecordItem));
        assertTrue(reminder.getDescription().contains("ds1") && reminder.getDescription().contains("ds2"));
        assertTrue(SCDefaultSCTemplateHelperDetect.getInstance().getDetectStatus());
    }

    @Test
    void errorCountStartsAfterTheFirstSave() throws Exception {
        // The nanoTime suffix gives a path that no earlier run has saved or tipped, so the counts
        // start from nothing.
        String path = "sc/save-" + System.nanoTime() + ".cpt";
        JTemplate<WorkBook, Object> jt = templateWithTips(path);
        Path home = Paths.get(System.getProperty("fr.home", "fr-home"));
        Path file = home.resolve("reportlets").resolve(path);
        Files.createDirectories(file.getParent());
        // Writes a real template file, because the save copies it into the shadow folder.
        Files.write(file, "<WorkBook/>".getBytes("UTF-8"));

        // Gives -1 while no shadow copy exists.
        assertEquals(-1, SCDefaultSCTemplateHelperDetect.getInstance().errorCount(jt));
        SCManagerFactory.sharedManager().saveHistoryShadowTemplate(jt.getPath());
        // Gives 2 after one save, one for each tip of the two data sets.
        assertEquals(2, SCDefaultSCTemplateHelperDetect.getInstance().errorCount(jt));
        assertEquals(1, home.resolve("shadow").resolve(path).toFile().list().length);
    }
}
