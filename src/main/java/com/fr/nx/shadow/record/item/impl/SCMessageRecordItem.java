package com.fr.nx.shadow.record.item.impl;

import com.fr.nx.shadow.record.item.SCRecordItem;

/**
 * A message about a problem found.
 */
public class SCMessageRecordItem implements SCRecordItem {
}
