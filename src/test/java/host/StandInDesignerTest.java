package host;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.data.tabledata.tabledatapane.DBTableDataPane;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.gui.icheckbox.UICheckBox;
import com.fr.file.ConnectionConfig;
import com.fr.nx.opt.SQLTuningLifecycle;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.design.action.RawSqlHelper;
import com.fr.nx.opt.design.ui.icon.TunableIcon;
import com.fr.nx.opt.design.ui.refer.TunedSqlReferPane;
import com.fr.nx.opt.rt.SampleServer;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.shadow.designer.ui.component.item.SCSqlRecordItemPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The designer's jobs with the plug-in, on a template of two MariaDB data sets (needs a display, e.g. Xvfb).
 */
class StandInDesignerTest {

    /**
     * The connection is registered under this name, written into each TableData and used as the
     * second TDQuery argument of every tip.
     */
    private static final String CONN = "designer-test";
    /**
     * The path is relative to reportlets and is the key under which tips are stored and read.
     */
    private static final String PATH = "designer/tuning.cpt";
    /**
     * The ${s} placeholder is what makes the plug-in ask for parameters before tuning emp.
     */
    private static final String EMP_SQL = "select e.name, d.name from designer_emp e join designer_dept d"
            + " on e.dept_id = d.id where e.salary > ${s}";
    /**
     * The SQL as rendered once the dialog is answered with 150, which clickTuningButton types.
     */
    private static final String EMP_RENDERED = EMP_SQL.replace("${s}", "150");
    private static final String DEPT_SQL = "select id, name from designer_dept";

    /**
     * One lifecycle serves the whole class; it is started in setUp and stopped in tearDown.
     */
    private static final SQLTuningLifecycle PLUGIN = new SQLTuningLifecycle();
    /**
     * Holds the configured threshold so that tearDown can restore it.
     */
    private static float threshold;
    /**
     * A new designer is made for each test and disposed after it.
     */
    private StandInDesigner designer;

    @BeforeAll
    static void setUp() throws Exception {
        JDBCDatabaseConnection db = SampleServer.database();
        ConnectionConfig.getInstance().addConnection(CONN, db);
        try (Connection conn = db.createConnection(); Statement st = conn.createStatement()) {
            // IF NOT EXISTS and INSERT IGNORE let a rerun against the same database pass over
            // existing tables and keys.
            st.execute("CREATE TABLE IF NOT EXISTS designer_dept (id INT PRIMARY KEY, name VARCHAR(16))");
            st.execute("CREATE TABLE IF NOT EXISTS designer_emp (id INT PRIMARY KEY, name VARCHAR(16), dept_id INT, salary INT)");
            st.execute("INSERT IGNORE INTO designer_dept VALUES (1, 'sales'), (2, 'dev')");
            // With s = 150, only bob and cid pass the salary filter.
            st.execute("INSERT IGNORE INTO designer_emp VALUES (1, 'ann', 1, 100), (2, 'bob', 1, 200), (3, 'cid', 2, 300)");
        }
        File template = new File(System.getProperty("fr.home", "fr-home"), "reportlets/" + PATH);
        Files.createDirectories(template.getParentFile().toPath());
        // The SQL sits in CDATA so the template keeps the query text unescaped.
        Files.write(template.toPath(), ("<WorkBook><Report name=\"sheet1\"/>"
                + "<TableData name=\"emp\" class=\"com.fr.data.impl.DBTableData\" connection=\"" + CONN + "\"><![CDATA["
                + EMP_SQL + "]]></TableData>"
                + "<TableData name=\"dept\" class=\"com.fr.data.impl.DBTableData\" connection=\"" + CONN + "\"><![CDATA["
                + DEPT_SQL + "]]></TableData></WorkBook>").getBytes(StandardCharsets.UTF_8));
        // The plug-in is started only after the connection and template file are in place.
        PLUGIN.start();
        // the tables are tiny, so the measured promotion is noise: let every tuned SQL through
        threshold = SQLTunerConfig.getInstance().getEfficientThreshold();
        SQLTunerConfig.getInstance().setEfficientThreshold(-1000f);
    }

    @AfterAll
    static void tearDown() {
        // The threshold is restored before the plug-in stops, because SimConf writes it to the
        // shared config file at once.
        SQLTunerConfig.getInstance().setEfficientThreshold(threshold);
        PLUGIN.stop();
    }

    @BeforeEach
    void open() throws Exception {
        // The manager is shared by all tests, so clearing it keeps one test's tips from changing
        // another's counts.
        TuningTipsManager.getInstance().clear();
        designer = new StandInDesigner(PATH);
    }

    @AfterEach
    void close() throws Exception {
        // invokeAndWait makes sure the window is gone before the next test opens a new designer.
        SwingUtilities.invokeAndWait(designer.frame::dispose);
    }

    @Test
    void tuningButtonShowsTheTunedSqlAndAdoptingKeepsTheTip() throws Exception {
        // The pane is built on the event thread, and clicking blocks until the parameter dialog is
        // answered with 150.
        clickTuningButton(onEdt(() -> designer.createPane("emp")));
        TunedSqlReferPane refer = waitForWindow(TunedSqlReferPane.class);
        // The first SQL pane shows the rendered original and the second shows the tuned SQL.
        List<SQLEditPane> sqlPanes = findAll(refer, SQLEditPane.class);
        assertEquals(EMP_RENDERED, sqlPanes.get(0).getText());
        String tuned = sqlPanes.get(1).getText();
        assertTrue(tuned.contains("designer_emp"), tuned);
        assertNotEquals(EMP_RENDERED, tuned);

        // The first check box is the adopt box; the choice is picked up only after the window
        // closes, hence the polling afterwards.
        SwingUtilities.invokeAndWait(() -> findAll(refer, UICheckBox.class).get(0).setSelected(true));
        SwingUtilities.invokeAndWait(refer::dispose);
        waitUntil(() -> tips("emp").stream().anyMatch(TuningTip::isAdopted));
    }

    @Test
    void untickingAnAdoptedTipDropsIt() throws Exception {
        // The tip is keyed like the pane's own lookup (PATH, CONN, "emp", rendered SQL), so
        // opening the viewer finds it.
        TuningTip<TuningResult<?>> adopted = new TuningTip<>(new TDQuery(PATH, CONN, "emp", EMP_RENDERED), null, true);
        adopted.setAdopted(true);
        TuningTipsManager.getInstance().add(adopted);

        clickTuningButton(onEdt(() -> designer.createPane("emp")));
        TunedSqlReferPane refer = waitForWindow(TunedSqlReferPane.class);
        UICheckBox adopt = findAll(refer, UICheckBox.class).get(0);
        // The viewer shows the stored adoption as a ticked box.
        assertTrue(adopt.isSelected());
        SwingUtilities.invokeAndWait(() -> adopt.setSelected(false));
        SwingUtilities.invokeAndWait(refer::dispose);
        // Unticking and closing removes the tip, not just its adopted flag.
        waitUntil(() -> tips("emp").isEmpty());
    }

    @Test
    void confirmingAnEditedSqlClearsTheStaleTips() throws Exception {
        addTip("dept", DEPT_SQL);
        DBTableDataPane pane = onEdt(() -> designer.createPane("dept"));
        // An update with unchanged SQL keeps the tip.
        onEdt(pane::update);
        assertEquals(1, tips("dept").size());

        // Changing the SQL and confirming again makes the earlier tip stale, so it is dropped.
        SwingUtilities.invokeAndWait(() -> findAll(pane, SQLEditPane.class).get(0).setText(DEPT_SQL + " where id > 1"));
        onEdt(pane::update);
        assertTrue(tips("dept").isEmpty());
    }

    @Test
    void treeMarksOnlyDataSetsWithUnhandledTips() throws Exception {
        addTip("emp", EMP_RENDERED);
        // The dept tip is adopted and so counts as handled, which leaves only emp to be marked.
        addTip("dept", DEPT_SQL).setAdopted(true);
        List<String> marked = onEdt(() -> {
            List<String> names = new ArrayList<>();
            // Renders each row through the tree's own renderer and collects the labels that carry
            // the tuning icon.
            for (int row = 0; row < designer.tree.getRowCount(); row++) {
                TreePath path = designer.tree.getPathForRow(row);
                JLabel label = (JLabel) designer.tree.getCellRenderer().getTreeCellRendererComponent(designer.tree,
                        path.getLastPathComponent(), false, false, true, row, false);
                if (label.getIcon() instanceof TunableIcon) {
                    names.add(label.getText());
                }
            }
            return names;
        });
        // There are two rows, one per data set.
        assertEquals(2, designer.tree.getRowCount());
        assertEquals(Collections.singletonList("emp"), marked);
    }

    @Test
    void templateCheckListsOneItemPerDataSetAndAClickOpensTheViewer() throws Exception {
        addTip("emp", EMP_RENDERED);
        addTip("dept", DEPT_SQL);
        // The check pane is built on the event thread and lists one SQL item per data set that has
        // a tip.
        List<SCSqlRecordItemPane> items = onEdt(() -> findAll(designer.checkPane(), SCSqlRecordItemPane.class));
        assertEquals(2, items.size());

        // The first label of an item holds its data set name, and that label takes the jump
        // listener.
        JLabel label = findAll(items.get(0), JLabel.class).get(0);
        // The click is posted with invokeLater so the test thread stays free to wait for the
        // viewer it opens.
        SwingUtilities.invokeLater(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        TunedSqlReferPane refer = waitForWindow(TunedSqlReferPane.class);
        // Item order is not fixed here, so the expected original SQL is chosen by the clicked
        // label's name.
        assertEquals("emp".equals(label.getText()) ? EMP_RENDERED : DEPT_SQL, findAll(refer, SQLEditPane.class).get(0).getText());
        SwingUtilities.invokeAndWait(refer::dispose);
    }

    @Test
    void aQuotedParameterValueIsEscaped() throws Exception {
        DBTableData data = new DBTableData();
        data.setQuery("select id from designer_emp where name = '${n}'");
        // The placeholder yields a parameter n with no value, so rendering has to ask for it.
        data.setParameters(ParameterHelper.analyze4Parameters(data.getQuery(), false));
        // Rendering blocks until the dialog is answered, so it runs on its own thread while this
        // thread answers.
        FutureTask<String> rendered = new FutureTask<>(() -> RawSqlHelper.createRenderedSql(null, data));
        new Thread(rendered).start();
        answerParameterDialog("O'Hara");
        // The quote inside the value is doubled: O'Hara becomes 'O''Hara'.
        assertEquals("select id from designer_emp where name = 'O''Hara'", rendered.get());
    }

    @Test
    void parametersThatAllHoldValuesAreNotAskedFor() {
        DBTableData data = new DBTableData();
        data.setQuery(DEPT_SQL);
        // Every parameter already has a value, so no dialog should open. If one did, the call
        // would block and the 20-second preemptive timeout would fail the test.
        data.setParameters(new Parameter[]{new Parameter("s", 150)});
        assertEquals(DEPT_SQL, assertTimeoutPreemptively(Duration.ofSeconds(20), () -> RawSqlHelper.createRenderedSql(null, data)));
    }

    /**
     * Returns the tip so that a caller can mark it adopted after adding it.
     */
    private static TuningTip<TuningResult<?>> addTip(String dsName, String sql) {
        TuningTip<TuningResult<?>> tip = new TuningTip<>(new TDQuery(PATH, CONN, dsName, sql));
        TuningTipsManager.getInstance().add(tip);
        return tip;
    }

    /**
     * Tips are read by template path and data set name, as the plug-in stores them.
     */
    private static Collection<TuningTip<TuningResult<?>>> tips(String dsName) {
        return TuningTipsManager.getInstance().get(PATH, dsName);
    }

    /**
     * Clicks the plug-in's button (the fourth of the pane's tool bar) and answers the parameter dialog with s = 150.
     */
    private static void clickTuningButton(DBTableDataPane pane) throws Exception {
        AbstractButton button = (AbstractButton) findAll(pane, JToolBar.class).get(0).getComponent(3);
        // invokeLater keeps the test thread free, since the click leads to the parameter dialog
        // that answerParameterDialog must fill.
        SwingUtilities.invokeLater(button::doClick);
        answerParameterDialog("150");
    }

    /**
     * Waits for any showing BasicDialog, types the value into its first text field and presses its
     * default button on the event thread.
     */
    private static void answerParameterDialog(String value) throws Exception {
        BasicDialog parameters = waitForWindow(BasicDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            findAll(parameters, JTextField.class).get(0).setText(value);
            parameters.getRootPane().getDefaultButton().doClick();
        });
    }

    /**
     * Searches depth-first in component order, including the children of a match. Parents
     * therefore come before their nested matches, which the get(0) calls rely on.
     */
    private static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Polls until a showing window of the type exists; a null result from await means it never
     * appeared and fails as timed out.
     */
    private static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        T window = SampleServer.await(() -> Arrays.stream(Window.getWindows())
                .filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).findAny().orElse(null));
        assertNotNull(window, "timed out");
        return window;
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // The condition is mapped to TRUE or null so that await keeps polling until it holds.
        assertNotNull(SampleServer.await(() -> condition.getAsBoolean() ? Boolean.TRUE : null), "timed out");
    }

    /**
     * Runs the call on the event thread and hands back its result. Any exception, checked or not,
     * is caught there and rethrown on the calling thread as it is.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }
}
