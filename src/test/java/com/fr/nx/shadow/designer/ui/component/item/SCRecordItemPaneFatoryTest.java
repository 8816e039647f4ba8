/*
 * Checks the factory that turns a record item into its pane. An SQL item gets an SQL pane whose
 * first child is a label showing the data set name and carrying a jump listener, while an
 * anonymous item of no known kind makes the factory throw.
 */
package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.shadow.designer.listener.SCJumperListener;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.item.impl.SCSqlRecordItem;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SCRecordItemPaneFatoryTest {

    @Test
    void sqlItemGetsAClickableSqlPane() {
        // The third TDQuery argument, ds1, is the text the label must show.
        TuningTip<TuningResult<?>> tip = new TuningTip<>(new TDQuery("sc/a.cpt", "test", "ds1", "select 1"));

        AbstractSCRecordItemPane pane = SCRecordItemPaneFatory.createSCRecordItemPane(new SCSqlRecordItem(tip), null);

        assertTrue(pane instanceof SCSqlRecordItemPane);
        // The cast relies on the label being the pane's first child.
        JLabel label = (JLabel) pane.getComponent(0);
        assertEquals("ds1", label.getText());
        assertTrue(Arrays.stream(label.getMouseListeners()).anyMatch(l -> l instanceof SCJumperListener));
    }

    @Test
    void unknownItemKindIsRefused() {
        assertThrows(RuntimeException.class, () -> SCRecordItemPaneFatory.createSCRecordItemPane(new SCRecordItem() {
        }, null));
    }
}
