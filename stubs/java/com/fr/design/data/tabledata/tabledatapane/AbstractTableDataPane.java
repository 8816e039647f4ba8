package com.fr.design.data.tabledata.tabledatapane;

import javax.swing.JPanel;

/** Stand-in for the host's class: the pane editing one table data of type {@code T}. */
public abstract class AbstractTableDataPane<T> extends JPanel {
}
