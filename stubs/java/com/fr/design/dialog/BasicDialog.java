package com.fr.design.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/** Stand-in for the host's class: a modal dialog around a pane, with OK and cancel. */
public class BasicDialog extends JDialog {

    private final List<DialogActionAdapter> listeners = new ArrayList<>();

    public BasicDialog(Window parent, JComponent pane) {
        super(parent, ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            listeners.forEach(DialogActionAdapter::doOk);
            dispose();
        });
        cancel.addActionListener(e -> doCancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(pane, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });
    }

    public void addDialogActionListener(DialogActionAdapter listener) {
        listeners.add(listener);
    }

    private void doCancel() {
        listeners.forEach(DialogActionAdapter::doCancel);
        dispose();
    }
}
