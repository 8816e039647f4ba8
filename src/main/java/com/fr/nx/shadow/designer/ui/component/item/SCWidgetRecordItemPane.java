package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCWidgetRecordItem;

/**
 * Shows a widget item as text; it leads nowhere.
 */
public class SCWidgetRecordItemPane extends SCTextRecordItemPane {

    public SCWidgetRecordItemPane(SCWidgetRecordItem item, Object extra) {
        super(item, extra);
    }
}
