package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A cell where a problem was found.
 */
public class SCCellRecordItem implements SCRecordItem {
}
