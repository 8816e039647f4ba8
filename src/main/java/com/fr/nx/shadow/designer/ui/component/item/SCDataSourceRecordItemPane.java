package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.record.item.impl.SCDataSourceRecordItem;

/**
 * Shows a data source item as text; it leads nowhere.
 */
public class SCDataSourceRecordItemPane extends SCTextRecordItemPane {

    public SCDataSourceRecordItemPane(SCDataSourceRecordItem item, Object extra) {
        super(item, extra);
    }
}
