package com.fr.nx.shadow.designer.listener;

import com.fr.nx.shadow.designer.handler.SCJumpHandlers;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;

import java.awt.event.MouseEvent;

/**
 * On a click, hands the jumper and level to the handler of the jumper's kind.
 */
public class SCJumperListener extends AbstractSCJumperListener {

    private final SCRecordJumper jumper;
    private final int level;

    public SCJumperListener(SCRecordJumper jumper, int level) {
        this.jumper = jumper;
        this.level = level;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        SCJumpHandlers.get(jumper).handle(jumper, level);
    }
}
