package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCRowRecordItem;

/**
 * Shows a row item as text; it leads nowhere.
 */
public class SCRowRecordItemPane extends SCTextRecordItemPane {

    public SCRowRecordItemPane(SCRowRecordItem item, Object extra) {
        super(item, extra);
    }
}
