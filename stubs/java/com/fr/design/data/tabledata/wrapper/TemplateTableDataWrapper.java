package com.fr.design.data.tabledata.wrapper;

import com.fr.base.TableData;
import com.fr.general.IOUtils;
import com.fr.nx.opt.design.ui.proxy.TemplateTableDataWrapperProxy;

import javax.swing.Icon;

/** Stand-in for the host's class: a template's named table data as shown in the data-set tree. */
public class TemplateTableDataWrapper {

    private static final Icon ICON = IOUtils.readIcon("/com/fr/design/images/data/database.png");

    private final TableData tableData;
    private final String tableDataName;

    public TemplateTableDataWrapper(TableData tableData, String tableDataName) {
        this.tableData = tableData;
        this.tableDataName = tableDataName;
    }

    public TableData getTableData() {
        return tableData;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * The data set's icon; the plug-in's hook on this method may give another one.
     */
    public Icon getIcon() {
        Icon icon = TemplateTableDataWrapperProxy.interceptGetIcon(this, ICON);
        return icon == null ? ICON : icon;
    }
}
