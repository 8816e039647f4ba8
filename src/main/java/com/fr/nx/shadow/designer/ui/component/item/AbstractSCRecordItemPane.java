/*
 * A panel holding one label, which the subclass makes from the item and the extra object. The
 * label gets the subclass's jumper listener only when isJumper accepts the item's jumper;
 * otherwise it only displays.
 */
package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.shadow.designer.listener.AbstractSCJumperListener;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Detail pane of one record item: its position label, which leads to the item's jumper when the
 * pane accepts it.
 */
public abstract class AbstractSCRecordItemPane extends JPanel {

    protected AbstractSCRecordItemPane(SCRecordItem item, Object extra) {
        super(new BorderLayout());
        // The abstract methods run inside this constructor, before subclass fields are set, so
        // implementations must not rely on subclass instance state.
        JLabel label = createAdvicePositionLabel(item, extra);
        SCRecordJumper jumper = item.getJumper();
        if (isJumper(jumper)) {
            // The listener receives the same extra object that the label was made from.
            label.addMouseListener(createSCJumperListener(jumper, extra));
        }
        add(label, BorderLayout.CENTER);
    }

    public abstract JLabel createAdvicePositionLabel(SCRecordItem scRecordItem, Object extra);

    protected abstract boolean isJumper(SCRecordJumper jumper);

    public abstract AbstractSCJumperListener createSCJumperListener(SCRecordJumper jumper, Object extra);
}
