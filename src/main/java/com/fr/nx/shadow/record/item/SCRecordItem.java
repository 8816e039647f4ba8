package com.fr.nx.shadow.record.item;

import com.fr.nx.shadow.record.jumper.SCRecordJumper;

/**
 * A place in a template where a problem was found.
 */
public interface SCRecordItem {

    /**
     * Where a click on the item leads, or null when it leads nowhere.
     */
    default SCRecordJumper getJumper() {
        return null;
    }
}
