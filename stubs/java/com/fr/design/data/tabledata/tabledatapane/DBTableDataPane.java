package com.fr.design.data.tabledata.tabledatapane;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.design.data.datapane.connect.ConnectionTableProcedurePane;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.fun.DBTableDataMenuHandler;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.parameter.ParameterInputPane;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's class: the pane editing a database data set: the connection chooser, a tool bar
 * and the SQL text. {@link #update()} writes the edits into the data set it was populated with.
 */
public class DBTableDataPane extends AbstractTableDataPane<DBTableData> {

    private DBTableData dbTableData;
    private final SQLEditPane sqlTextPane = new SQLEditPane();
    private final ConnectionTableProcedurePane connectionTableProcedurePane;
    /** Set by plug-ins; none by default. */
    private DBTableDataMenuHandler dbTableDataMenuHandler;

    public DBTableDataPane(String... connectionNames) {
        setLayout(new BorderLayout(5, 5));
        connectionTableProcedurePane = new ConnectionTableProcedurePane(connectionNames);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new UILabel("SQL"));
        toolBar.addSeparator();
        UIButton preview = new UIButton("Preview");
        preview.addActionListener(e -> preview());
        toolBar.add(preview);
        JPanel sqlPane = new JPanel(new BorderLayout());
        sqlPane.add(toolBar, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(sqlTextPane);
        scroll.setPreferredSize(new Dimension(560, 240));
        sqlPane.add(scroll, BorderLayout.CENTER);
        add(connectionTableProcedurePane, BorderLayout.NORTH);
        add(sqlPane, BorderLayout.CENTER);
    }

    public void populate(DBTableData tableData) {
        dbTableData = tableData;
        sqlTextPane.setText(tableData.getQuery());
        sqlTextPane.setCaretPosition(0);
        connectionTableProcedurePane.setSelectedDatabaseConnection(((NameDatabaseConnection) tableData.getDatabase()).getName());
        if (dbTableDataMenuHandler != null) {
            dbTableDataMenuHandler.populate(tableData);
        }
    }

    /**
     * Writes the connection and SQL into the data set (its parameters found again in the SQL, keeping the
     * values of those it had), then lets the menu handler see it.
     */
    public DBTableData update() {
        ParameterProvider[] old = dbTableData.getParameters(null);
        ParameterProvider[] parameters = ParameterHelper.analyze4Parameters(sqlTextPane.getText(), false);
        for (ParameterProvider parameter : parameters) {
            for (ParameterProvider p : old) {
                if (Objects.equals(p.getName(), parameter.getName())) {
                    parameter.setValue(p.getValue());
                }
            }
        }
        dbTableData.setDatabase(new NameDatabaseConnection(connectionTableProcedurePane.getSelectedDatabaseConnnectonName()));
        dbTableData.setQuery(sqlTextPane.getText());
        dbTableData.setParameters(parameters);
        if (dbTableDataMenuHandler != null) {
            dbTableDataMenuHandler.update();
        }
        return dbTableData;
    }

    /**
     * Runs the SQL being edited, asking its parameters first, and shows the rows.
     */
    private void preview() {
        DBTableData data = new DBTableData(new NameDatabaseConnection(connectionTableProcedurePane.getSelectedDatabaseConnnectonName()),
                sqlTextPane.getText());
        Calculator calculator = Calculator.createCalculator();
        ParameterProvider[] parameters = data.getParameters(calculator);
        if (parameters.length > 0) {
            ParameterInputPane input = new ParameterInputPane(parameters);
            input.showSmallWindow(SwingUtilities.getWindowAncestor(this), new DialogActionAdapter() {
                @Override
                public void doOk() {
                    calculator.pushNameSpace(ParameterMapNameSpace.create(input.update()));
                }
            }).setVisible(true);
        }
        DataModel model = data.createDataModel(calculator);
        try {
            String[] columns = new String[model.getColumnCount()];
            Object[][] rows = new Object[model.getRowCount()][columns.length];
            for (int c = 0; c < columns.length; c++) {
                columns[c] = model.getColumnName(c);
                for (int r = 0; r < rows.length; r++) {
                    rows[r][c] = model.getValueAt(r, c);
                }
            }
            JOptionPane.showMessageDialog(this, new JScrollPane(new JTable(rows, columns)), "Preview", JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Preview", JOptionPane.ERROR_MESSAGE);
        } finally {
            model.release();
        }
    }
}
