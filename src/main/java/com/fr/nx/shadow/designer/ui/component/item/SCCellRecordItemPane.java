package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCCellRecordItem;

/**
 * Shows a cell item as text; it leads nowhere.
 */
public class SCCellRecordItemPane extends SCTextRecordItemPane {

    public SCCellRecordItemPane(SCCellRecordItem item, Object extra) {
        super(item, extra);
    }
}
