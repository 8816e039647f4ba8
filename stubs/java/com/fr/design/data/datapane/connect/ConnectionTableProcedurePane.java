package com.fr.design.data.datapane.connect;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/** Stand-in for the host's class: the pane choosing the data connection of a data set. */
public class ConnectionTableProcedurePane extends JPanel {

    private final JComboBox<String> connectionBox;

    /**
     * The first name is selected.
     */
    public ConnectionTableProcedurePane(String... connectionNames) {
        super(new BorderLayout());
        connectionBox = new JComboBox<>(connectionNames);
        add(connectionBox, BorderLayout.NORTH);
    }

    public String getSelectedDatabaseConnnectonName() {
        return (String) connectionBox.getSelectedItem();
    }

    public void setSelectedDatabaseConnection(String name) {
        connectionBox.setSelectedItem(name);
    }
}
