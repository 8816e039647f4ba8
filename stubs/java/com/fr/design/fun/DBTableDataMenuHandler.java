package com.fr.design.fun;

import com.fr.data.impl.DBTableData;

/** Stand-in for the host's interface: the handler a database data-set pane hands its data to and takes it from. */
public interface DBTableDataMenuHandler {

    void populate(DBTableData tableData);

    DBTableData update();
}
