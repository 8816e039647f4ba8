package host;

import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.design.data.datapane.TableDataTree;
import com.fr.design.data.tabledata.tabledatapane.DBTableDataPane;
import com.fr.design.data.tabledata.wrapper.TemplateTableDataWrapper;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.file.HistoryTemplateListCache;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.mainframe.JTemplate;
import com.fr.file.ConnectionConfig;
import com.fr.file.FILE;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.nx.opt.SQLTuningLifecycle;
import com.fr.nx.opt.design.ui.proxy.TableDataFactoryProxy;
import com.fr.nx.opt.design.ui.refer.TunedSqlFailPane;
import com.fr.nx.opt.rt.base.TuningTipsHelper;
import com.fr.nx.opt.util.STAUtils;
import com.fr.nx.shadow.designer.ui.component.item.SCRecordItemPaneFatory;
import com.fr.nx.shadow.designer.ui.data.DetectMutiTableData;
import com.fr.nx.shadow.designer.ui.data.TemplateDetectResultData;
import com.fr.nx.shadow.designer.ui.data.impl.DefaultDetectSingleTableData;
import com.fr.nx.shadow.designer.ui.detect.SCDefaultSCTemplateHelperDetect;
import com.fr.nx.shadow.manager.SCManagerFactory;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.stable.ParameterProvider;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in host program: the designer. It starts the plug-in as the host does and edits one template of
 * {@code <fr.home>/reportlets/}: its data-set tree (double click edits a DB data set in the designer's pane,
 * right click shows the data set's SQL-tuning message), saving (Ctrl+S) and the template check after a save.
 * Usage: {@code StandInDesigner <template path under reportlets/>}; with {@code -Dserver.port=<port>} it also
 * serves the stand-in server's pages, as a local designer embeds its server.
 */
public class StandInDesigner {

    private final JTemplate<WorkBook, Object> template;
    final JFrame frame;
    final TableDataTree tree = new TableDataTree();

    StandInDesigner(String path) throws Exception {
        WorkBook book = TemplateWorkBookIO.readTemplateWorkBook(path);
        template = new JTemplate<>(book, new FILE("reportlets/" + path, true));
        HistoryTemplateListCache.getInstance().setCurrentEditingTemplate(template);
        frame = new JFrame("Stand-in designer - " + template.getPath());
        DesignerContext.setDesignerFrame(frame);
        tree.populate(book);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tree.setSelectionRow(tree.getRowForLocation(e.getX(), e.getY()));
                TemplateTableDataWrapper selected = tree.getSelectedTableData();
                if (selected == null) {
                    return;
                }
                if (SwingUtilities.isRightMouseButton(e)) {
                    JPopupMenu menu = new JPopupMenu();
                    menu.add("SQL tuning message").addActionListener(a -> new TunedSqlFailPane(
                            TuningTipsHelper.tip2Handle(STAUtils.getEditingTplPath(), selected.getTableDataName())).showWindow());
                    menu.show(tree, e.getX(), e.getY());
                } else if (e.getClickCount() == 2 && selected.getTableData() instanceof DBTableData) {
                    edit(selected.getTableDataName());
                }
            }
        });
        AbstractAction save = new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    save();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(frame, ex.toString(), "Save", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        JToolBar toolBar = new JToolBar();
        toolBar.add(save);
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save");
        frame.getRootPane().getActionMap().put("save", save);
        // tips come and go while the designer runs (its server's slow data sets, the tuning service)
        new Timer(2000, e -> tree.repaint()).start();
        frame.add(toolBar, BorderLayout.NORTH);
        frame.add(new JScrollPane(tree), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(420, 360);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StandInDesigner <template path under <fr.home>/reportlets/>");
            System.exit(2);
        }
        Integer port = Integer.getInteger("server.port");
        if (port == null) {
            new SQLTuningLifecycle().start();
        } else {
            // a local designer's embedded server: its report pages run in this process, so their slow data
            // sets become the tips this designer shows
            StandInServer.start(port);
        }
        StandInServer.stopPluginOnExit();
        StandInDesigner designer = new StandInDesigner(args[0]);
        SwingUtilities.invokeLater(() -> designer.frame.setVisible(true));
    }

    /**
     * The pane of a DB data set as the designer makes it: created, handed to the plug-in, then populated.
     */
    DBTableDataPane createPane(String dsName) {
        TableData data = template.getTarget().getTableData(dsName);
        DBTableDataPane pane = new DBTableDataPane(ConnectionConfig.getInstance().getConnectionNames().toArray(new String[0]));
        TableDataFactoryProxy.afterCreateTableDataPane(pane, dsName, data);
        pane.populate((DBTableData) data);
        return pane;
    }

    private void edit(String dsName) {
        DBTableDataPane pane = createPane(dsName);
        BasicDialog dialog = new BasicDialog(frame, pane);
        dialog.addDialogActionListener(new DialogActionAdapter() {
            @Override
            public void doOk() {
                pane.update();
            }
        });
        dialog.setTitle(dsName);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        tree.repaint();
    }

    /**
     * Writes the template, keeps its history shadow and, when the template check counted problems, shows it.
     */
    void save() throws Exception {
        int errors = SCDefaultSCTemplateHelperDetect.getInstance().errorCount(template);
        write();
        SCManagerFactory.sharedManager().saveHistoryShadowTemplate(template.getPath());
        if (errors > 0) {
            JDialog dialog = new JDialog(frame, "Template check");
            dialog.add(new JScrollPane(checkPane()));
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
        }
    }

    /**
     * The template check's results: each group and kind of problem with its description and advice, and a
     * pane per record item.
     */
    JComponent checkPane() {
        TemplateDetectResultData result = SCDefaultSCTemplateHelperDetect.getInstance().detect();
        JPanel box = new JPanel(new GridLayout(0, 1));
        box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String title : result.keySet()) {
            box.add(new JLabel("<html><b>" + title + "</b></html>"));
            DetectMutiTableData group = result.getDetectMutiTableData(title);
            for (String key : group.keySet()) {
                DefaultDetectSingleTableData table = group.getDetectSingleTableData(key);
                box.add(new JLabel(table.getTitle()));
                box.add(new JLabel(table.getDescription()));
                box.add(new JLabel(table.getAdvice()));
                for (SCRecordItem item : table.getSCRecordItems()) {
                    box.add(SCRecordItemPaneFatory.createSCRecordItemPane(item, null));
                }
            }
        }
        return box;
    }

    /**
     * Writes the workbook in the form {@link TemplateWorkBookIO} reads.
     */
    private void write() throws Exception {
        WorkBook book = template.getTarget();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("WorkBook");
        doc.appendChild(root);
        // Only the reports' names and the data sets are written here: a DB data set keeps its
        // connection name, its query and those parameters that have a value. Anything else the
        // workbook holds is not saved, whereas the host's designer saves the whole template.
        for (int i = 0; i < book.getReportCount(); i++) {
            Element report = doc.createElement("Report");
            report.setAttribute("name", book.getReportName(i));
            root.appendChild(report);
        }
        for (Iterator<String> names = book.getTableDataNameIterator(); names.hasNext(); ) {
            String name = names.next();
            TableData data = book.getTableData(name);
            Element element = doc.createElement("TableData");
            element.setAttribute("name", name);
            element.setAttribute("class", data.getClass().getName());
            if (data instanceof DBTableData) {
                element.setAttribute("connection", ((NameDatabaseConnection) ((DBTableData) data).getDatabase()).getName());
                element.appendChild(doc.createCDATASection(((DBTableData) data).getQuery()));
                for (ParameterProvider parameter : data.getParameters(null)) {
                    if (parameter.getValue() != null) {
                        Element p = doc.createElement("Parameter");
                        p.setAttribute("name", parameter.getName());
                        p.setAttribute("value", parameter.valueToString());
                        element.appendChild(p);
                    }
                }
            }
            root.appendChild(element);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        File file = new File(System.getProperty("fr.home", "fr-home"), template.getPath());
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }
}
