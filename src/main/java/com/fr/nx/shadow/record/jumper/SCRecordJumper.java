package com.fr.nx.shadow.record.jumper;

/**
 * Where a click on a record item leads; handled by the handler registered for its kind.
 */
public interface SCRecordJumper {
}
