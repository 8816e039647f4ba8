package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCMessageRecordItem;

/**
 * Shows a message item as text; it leads nowhere.
 */
public class SCMessageRecordItemPane extends SCTextRecordItemPane {

    public SCMessageRecordItemPane(SCMessageRecordItem item, Object extra) {
        super(item, extra);
    }
}
