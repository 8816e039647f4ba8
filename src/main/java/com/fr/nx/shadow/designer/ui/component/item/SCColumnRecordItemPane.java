package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCColumnRecordItem;

/**
 * Shows a column item as text; it leads nowhere.
 */
public class SCColumnRecordItemPane extends SCTextRecordItemPane {

    public SCColumnRecordItemPane(SCColumnRecordItem item, Object extra) {
        super(item, extra);
    }
}
