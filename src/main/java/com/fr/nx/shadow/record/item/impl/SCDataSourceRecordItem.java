package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A data source where a problem was found.
 */
public class SCDataSourceRecordItem implements SCRecordItem {
}
