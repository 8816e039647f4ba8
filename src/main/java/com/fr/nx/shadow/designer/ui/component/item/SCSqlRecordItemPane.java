/*
 * Pane for one SQL tuning record. Its position label shows the tip's data source name, every
 * jumper is accepted, and each jump goes through a listener at level 0.
 */
package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.shadow.designer.listener.AbstractSCJumperListener;
import com.fr.nx.shadow.designer.listener.SCJumperListener;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.item.impl.SCSqlRecordItem;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;
import com.fr.stable.StringUtils;

import javax.swing.JLabel;

public class SCSqlRecordItemPane extends AbstractSCRecordItemPane {

    public SCSqlRecordItemPane(SCSqlRecordItem scSqlRecordItem, Object extra) {
        super(scSqlRecordItem, extra);
    }

    @Override
    public JLabel createAdvicePositionLabel(SCRecordItem scRecordItem, Object extra) {
        TuningTip tip = ((SCSqlRecordItem)scRecordItem).getTip();
        // When the tip carries an empty data source name, the label text becomes "".
        String name = StringUtils.isEmpty(tip.getDsName()) ? "" : tip.getDsName();

        return new JLabel(name);
    }

    @Override
    protected boolean isJumper(SCRecordJumper jumper) {
        // Returning true for any jumper makes every jumper on this item active without checking
        // its type.
        return true;
    }

    @Override
    public AbstractSCJumperListener createSCJumperListener(SCRecordJumper jumper, Object extra) {
        return new SCJumperListener(jumper, 0);
    }
}
