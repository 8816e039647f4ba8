/*
 * Base pane for record items that are shown only as a label and lead nowhere. The label is the
 * item's String.valueOf text, which reads "null" for a null item. No jumper is accepted and no
 * jumper listener is created, so subclasses only pass their item through.
 */
package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.designer.listener.AbstractSCJumperListener;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;

import javax.swing.JLabel;

/**
 * Shows an item as text; it leads nowhere.
 */
public abstract class SCTextRecordItemPane extends AbstractSCRecordItemPane {

    protected SCTextRecordItemPane(SCRecordItem item, Object extra) {
        super(item, extra);
    }

    @Override
    public JLabel createAdvicePositionLabel(SCRecordItem scRecordItem, Object extra) {
        return new JLabel(String.valueOf(scRecordItem));
    }

    @Override
    protected boolean isJumper(SCRecordJumper jumper) {
        return false;
    }

    @Override
    public AbstractSCJumperListener createSCJumperListener(SCRecordJumper jumper, Object extra) {
        return null;
    }
}
