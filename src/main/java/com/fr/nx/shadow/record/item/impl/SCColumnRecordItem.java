package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A column where a problem was found.
 */
public class SCColumnRecordItem implements SCRecordItem {
}
