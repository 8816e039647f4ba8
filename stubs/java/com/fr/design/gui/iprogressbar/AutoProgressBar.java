package com.fr.design.gui.iprogressbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/** Stand-in for the host's class: a small dialog with a running progress bar and a cancel button. */
public class AutoProgressBar {

    private final JDialog dialog;

    public AutoProgressBar(Component parent, String title, String message, int min, int max) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        dialog = new JDialog(owner, title);
        JProgressBar bar = new JProgressBar(min, max);
        bar.setIndeterminate(true);
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> doMonitorCanceled());
        JPanel pane = new JPanel(new BorderLayout(10, 10));
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pane.add(new JLabel(message), BorderLayout.NORTH);
        pane.add(bar, BorderLayout.CENTER);
        pane.add(cancel, BorderLayout.EAST);
        dialog.add(pane);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doMonitorCanceled();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
    }

    public void start() {
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
    }

    public void close() {
        SwingUtilities.invokeLater(dialog::dispose);
    }

    /**
     * Called when the user cancels; subclasses stop their work here.
     */
    public void doMonitorCanceled() {
        close();
    }
}
