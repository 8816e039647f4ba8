/*
 * Swaps the tree icon of a database table data for a tuning-marked icon when tuning tips exist for
 * it. interceptGetIcon acts only when the current stack shows the call comes from the table-data
 * tree's cell renderer. It also requires the editing template and table name to need handling.
 * Otherwise it returns null.
 */
package com.fr.nx.opt.design.ui.proxy;

import com.fr.data.impl.DBTableData;
import com.fr.design.data.tabledata.wrapper.TemplateTableDataWrapper;
import com.fr.general.IOUtils;
import com.fr.nx.opt.design.ui.icon.TunableIcon;
import com.fr.nx.opt.rt.base.TuningTipsHelper;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.awt.Image;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TemplateTableDataWrapperProxy {

    private static final Image DEFAULT_TABLE_DATA_ICON_IMAGE = IOUtils.readImage("/com/fr/design/images/data/database.png");


    public static Icon interceptGetIcon(final TemplateTableDataWrapper wrapper, Icon icon) {
        if (acceptedStacktrace() && isTunableTableData(wrapper)) {
            Image image = null;
            if (icon instanceof ImageIcon) {
                image = ((ImageIcon) icon).getImage();
            }
            // Wraps the original image, or the default database image when the given icon is not
            // an ImageIcon.
            return new TunableIcon(STAUtils.firstNonNull(image, DEFAULT_TABLE_DATA_ICON_IMAGE));
        }
        return null;
    }


    private static boolean acceptedStacktrace() {
        // Matching on the renderer frame leaves every other caller of getIcon with a null result
        // from this proxy.
        return Arrays.stream(new Exception().getStackTrace()).anyMatch(element -> element.getClassName().equals("com.fr.design.data.datapane.TableDataTree$1")
                && element.getMethodName().equals("getTreeCellRendererComponent"));
    }

    private static boolean isTunableTableData(TemplateTableDataWrapper wrapper) {
        String tableDataName = wrapper.getTableDataName();
        String editingTplPath = STAUtils.getEditingTplPath();
        return StringUtils.isNotEmpty(editingTplPath)
                && StringUtils.isNotEmpty(tableDataName)
                && wrapper.getTableData() instanceof DBTableData
                && TuningTipsHelper.needHandle(editingTplPath, tableDataName);
    }
}
