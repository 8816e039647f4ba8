/*
 * Modal warning dialog shown when tuning failed with an exception. The constructor maps the
 * throwable to a tuning exception type through STAUtils. It keeps a fixed "unable to tune yet"
 * description plus that type's tips text. init stacks these vertically beside a warning icon,
 * adding the tips line after a small gap only when it is non-empty. OK and the close box dispose
 * the dialog, and showWindow centers it and blocks until then.
 */
package com.fr.nx.opt.design.ui.refer;

import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.i18n.Toolkit;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TunedSqlFailReasonPane extends JDialog implements ActionListener {

    /**
     * A 5 by 5 rigid spacer placed between the description and the tips line.
     */
    private static final Component GAP = Box.createRigidArea(new Dimension(5, 5));

    private final String description;
    private final String tips;

    public TunedSqlFailReasonPane(Throwable t) {
        super(DesignerContext.getDesignerFrame(), true);

        final TuningExceptionType type = STAUtils.lookupTuningExceptionType(t);
        description = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Unable_To_Tune_Yet");
        // tips is read once here; init uses it to decide whether a second line appears.
        tips = type.tips();

        init();
    }

    private void init() {

        this.setTitle(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Message"));
        this.setResizable(false);


        JPanel mainPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel imagePane = new JPanel();
        UILabel icon = new UILabel(UIManager.getIcon("OptionPane.warningIcon"));

        JPanel messagePane = new JPanel();
        messagePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        messagePane.setLayout(new BoxLayout(messagePane, BoxLayout.Y_AXIS));
        messagePane.add(new JLabel(description), 0f);

        if (StringUtils.isNotEmpty(tips)) {
            messagePane.add(GAP);
            messagePane.add(new JLabel(tips), 0f);
        }

        imagePane.add(icon);
        mainPane.add(imagePane, BorderLayout.WEST);
        mainPane.add(messagePane, BorderLayout.CENTER);
        UIButton okBtn = new UIButton(Toolkit.i18nText("Fine-Design_Report_OK"));
        okBtn.addActionListener(this);
        JPanel okPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        okPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        okPane.add(okBtn, BorderLayout.EAST);


        this.add(mainPane, BorderLayout.NORTH);
        this.add(okPane, BorderLayout.SOUTH);
        this.setSize(320, 150);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
        });
    }

    public void showWindow() {
        this.setAlwaysOnTop(true);
        GUICoreUtils.centerWindow(this);
        this.setVisible(true);
    }

    /**
     * Places the text on the system clipboard with no owner to notify of later changes.
     */
    private void copyToClipboard(String content) {
        getToolkit().getSystemClipboard().setContents(new StringSelection(content), null);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        this.dispose();
    }
}
