package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A row where a problem was found.
 */
public class SCRowRecordItem implements SCRecordItem {
}
