package com.fr.nx.shadow.designer.handler;

import com.fr.nx.shadow.record.jumper.SCRecordJumper;

/**
 * Acts on a click on a record item of one jumper kind.
 */
public interface SCJumpHandler {

    void handle(SCRecordJumper jumper, int level);
}
