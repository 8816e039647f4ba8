package com.fr.design.data.tabledata.tabledatapane;

import com.fr.base.TableData;

/** Stand-in for the host's class: the pane editing a stored-procedure data set. */
public class ProcedureDataPane extends AbstractTableDataPane<TableData> {
}
