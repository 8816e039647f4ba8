/*
 * Modal dialog, owned by the designer frame, telling the user an SQL could not be tuned yet. If
 * the backup tip carries a result, the message ends with an underlined blue link; clicking it
 * closes the dialog and opens the tip in the result viewer. Otherwise the message suggests tuning
 * manually. The OK button, the window close box and the link all dispose the dialog. Callers
 * construct it and then call showWindow.
 */
package com.fr.nx.opt.design.ui.refer;

import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.i18n.Toolkit;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.design.viewer.ResultViewHelper;
import com.fr.nx.opt.rt.base.TuningTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TunedSqlFailPane extends JDialog implements ActionListener {


    /**
     * May be null; init checks both the tip and its result before offering the link.
     */
    TuningTip<TuningResult<?>> backupTip;

    public TunedSqlFailPane(TuningTip<TuningResult<?>> backupTip) {
        super(DesignerContext.getDesignerFrame(), true);
        this.backupTip = backupTip;
        // All components are built during construction, so backupTip must be assigned before init
        // runs.
        init();
    }

    private void init() {
        this.setTitle(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Message"));
        this.setResizable(false);


        JPanel mainPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel imagePane = new JPanel();
        UILabel icon = new UILabel(UIManager.getIcon("OptionPane.questionIcon"));
        JPanel messagePane = new JPanel();
        // Left-aligned flow with no horizontal gap places the link directly after the message
        // text.
        messagePane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 10));
        messagePane.add(new JLabel(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Unable_To_Tune_Yet") + ", "));
        if (this.backupTip != null && this.backupTip.getResult() != null) {
            JLabel tuningTipsLink = new JLabel("<HTML><U>" + Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Click_Show_Tips") + "</U></HTML>");
            tuningTipsLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            tuningTipsLink.setForeground(Color.BLUE);
            tuningTipsLink.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The dialog is disposed before the viewer opens.
                    dispose();
                    ResultViewHelper.view(backupTip);
                }
            });
            messagePane.add(tuningTipsLink);
        } else {
            messagePane.add(new JLabel(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Suggest_Tune_Manually")));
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
        // Always-on-top and centering are applied before setVisible, which blocks on this modal
        // dialog until it is disposed.
        this.setAlwaysOnTop(true);
        GUICoreUtils.centerWindow(this);
        this.setVisible(true);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        this.dispose();
    }
}
