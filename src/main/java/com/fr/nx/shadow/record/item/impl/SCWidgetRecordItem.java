package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A widget where a problem was found.
 */
public class SCWidgetRecordItem implements SCRecordItem {
}
