/*
 * Modal dialog comparing the current SQL with one tuning reference. Four panes are stacked top to
 * bottom: the original SQL in a read-only SQL editor, the reference rendered by its ReferType, a
 * settings row, and a confirm button. For LOG references the settings row shows a grey error-type
 * note. For every other type it holds the auto-tuning checkbox, pre-set from adopted and enabled
 * only when the reference is tunable. After showWindow returns, the caller reads the choice
 * through autoTuningSelected.
 */
package com.fr.nx.opt.design.ui.refer;

import com.fr.design.border.UITitledBorder;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icheckbox.UICheckBox;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.i18n.Toolkit;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.nx.opt.core.tuner.ReferType;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TunedSqlReferPane extends JDialog implements ActionListener {

    private static final String ORIGIN_SQL_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Current_SQL");
    private static final String TUNED_SQL_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Tuned_SQL");
    private static final String TUNING_SQL_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Tips");
    private static final String TUNING_SQL_LOG = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Error_Log");
    private static final String AUTO_USE_TUNED_SQL_DES = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Auto_Tuning");
	private static final String AUTO_USE_TUNED_SQL_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Auto_Tuning_Tip");

    /**
     * Created only for non-LOG references in createSettingsPane; it stays null for LOG.
     */
    private UICheckBox autoTuning;

    private final String origSql;
    private final SQLTuningReference reference;


	/**
	 * Initial checked state of the auto-tuning checkbox.
	 */
	private final boolean adopted;

	public TunedSqlReferPane(String origSql, SQLTuningReference reference, boolean adopted) {
        super(DesignerContext.getDesignerFrame(), true);
        this.origSql = origSql;
        this.reference = reference;
		this.adopted = adopted;
        init();
    }

    private void init() {
        try {
            this.setTitle(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Tips_Pane_Title"));
            // setSize then changes the 10 by 10 bounds to 600 by 600 while keeping the location;
            // showWindow later centers the window.
            this.setBounds(10, 10, 10, 10);
            this.setSize(600, 600);
            setResizable(true);

            final Box root = new Box(BoxLayout.Y_AXIS);

            // The original SQL pane passes no tips, so no label is added under it.
            final JPanel originPane = createTitleScrollSqlPane(ORIGIN_SQL_TIPS, origSql, null);
            final JPanel tipPane = createTitleScrollReferPane();
            final JPanel settingPane = createSettingsPane();
            final JPanel confirmPane = createConfirmPanel();

            root.add(originPane);
            root.add(tipPane);
            root.add(settingPane);
            root.add(confirmPane);
            this.add(root);
            this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    close();
                }
            });
        } catch (Exception ex) {
            // Any failure while building the UI is rethrown unchecked, so the constructor fails
            // rather than leaving a half-built dialog.
            throw new RuntimeException(ex);
        }
    }


    private JPanel createConfirmPanel() {
        UIButton okBtn = new UIButton(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Tips_Pane_Confirm"));
        okBtn.addActionListener(this);
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(FRGUIPaneFactory.createBorderLayout());
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(okBtn, BorderLayout.EAST);
        return buttonPane;
    }

    private JPanel createSettingsPane() {
        final JPanel settingsPane = new JPanel();
        settingsPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        settingsPane.setLayout(new BorderLayout(10, 10));

        final JPanel flowPane = FRGUIPaneFactory.createLeftFlowZeroGapBorderPane();
        // For LOG references only a grey note is shown, and autoTuning is never created.
        if (reference.getReferType() == ReferType.LOG) {
            final UILabel tipLabel = new UILabel(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Reference_Error_Type"));
            tipLabel.setForeground(Color.LIGHT_GRAY);
            flowPane.add(tipLabel, BorderLayout.WEST);
        } else {
            autoTuning = new UICheckBox();
            autoTuning.setText(AUTO_USE_TUNED_SQL_DES);
			autoTuning.setSelected(adopted);
			autoTuning.setEnabled(reference.isTunable());
            flowPane.add(autoTuning, BorderLayout.WEST);
        }
		// The reference's own tip is used when non-empty. A null or empty tip falls back to the
		// default auto-tuning hint.
		final UILabel rightTips = new UILabel(StringUtils.isNotEmpty(reference.getTip()) ? reference.getTip() : AUTO_USE_TUNED_SQL_TIPS);
		rightTips.setForeground(Color.LIGHT_GRAY);
		flowPane.add(rightTips, BorderLayout.EAST);

		settingsPane.add(flowPane);
        return settingsPane;
    }

    private JPanel createTitleScrollReferPane() {
        // SQL gets a highlighted SQL editor with the tip beneath it, HTML gets a JTextPane that
        // renders markup, and LOG gets a plain pane titled as an error log. Any other type falls
        // back to plain text under the tips title.
        switch (reference.getReferType()) {
            case SQL:
                return createTitleScrollSqlPane(TUNED_SQL_TIPS, reference.getText(), reference.getTip());
            case HTML:
                return createTitleScrollHtmlPane(TUNING_SQL_TIPS, reference.getText());
            case LOG:
                return createTitleScrollTextPane(TUNING_SQL_LOG, reference.getText());
            default:
                return createTitleScrollTextPane(TUNING_SQL_TIPS, reference.getText());
        }
    }

    /**
     * Builds a titled, read-only SQL editor in a 580 by 190 scroll area. The 580 by 235 titled
     * panel leaves room for the optional tips label below it.
     */
    private JPanel createTitleScrollSqlPane(String title, String text, String tips) {

        JPanel mainPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        JPanel textAreaPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        textAreaPane.setBorder(UITitledBorder.createBorderWithTitle(title));
        SQLEditPane editPane = new SQLEditPane();
        editPane.setEditable(false);
		// Line wrap is off and the horizontal scrollbar appears as needed, so long SQL lines are
		// not broken.
		editPane.setLineWrap(false);
		editPane.setSyntaxEditingStyle("text/sql");
        editPane.setText(text);
        editPane.setWhitespaceVisible(true);
        JScrollPane scrollPane = new JScrollPane(editPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(580, 190));
        textAreaPane.add(scrollPane, BorderLayout.NORTH);

		if (StringUtils.isNotEmpty(tips)) {
			final UILabel tipsLabel = new UILabel(tips);
			textAreaPane.add(tipsLabel, BorderLayout.SOUTH);
		}
        textAreaPane.setPreferredSize(new Dimension(580, 235));
        mainPane.add(textAreaPane, BorderLayout.NORTH);

        return mainPane;
    }

    private JPanel createTitleScrollHtmlPane(String title, String text) {
        JPanel mainPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        JPanel textAreaPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        textAreaPane.setBorder(UITitledBorder.createBorderWithTitle(title));
        JTextPane editPane = new JTextPane();
        editPane.setEditable(false);
        // The content type is set before setText, so the text is parsed as HTML rather than shown
        // as source.
        editPane.setContentType("text/html");
        editPane.setText(text);
        JScrollPane scrollPane = new JScrollPane(editPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // This is 208 tall against 190 for SQL, because no tips label sits below it within the 235
        // height.
        scrollPane.setPreferredSize(new Dimension(580, 208));
        textAreaPane.add(scrollPane, BorderLayout.NORTH);
        textAreaPane.setPreferredSize(new Dimension(580, 235));
        mainPane.add(textAreaPane, BorderLayout.NORTH);

        return mainPane;
    }

    private JPanel createTitleScrollTextPane(String title, String text) {

        JPanel mainPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        JPanel textAreaPane = FRGUIPaneFactory.createBorderLayout_L_Pane();
        textAreaPane.setBorder(UITitledBorder.createBorderWithTitle(title));
        // A JEditorPane with its default plain content type shows log or other text verbatim.
        JEditorPane editPane = new JEditorPane();
        editPane.setEditable(false);
        editPane.setText(text);
        JScrollPane scrollPane = new JScrollPane(editPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(580, 208));
        textAreaPane.add(scrollPane, BorderLayout.NORTH);
        textAreaPane.setPreferredSize(new Dimension(580, 235));
        mainPane.add(textAreaPane, BorderLayout.NORTH);

        return mainPane;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Confirm only closes the dialog; the checkbox state stays readable afterwards.
        this.dispose();
    }

    /**
     * Meant for non-LOG references, where autoTuning exists; callers read it after showWindow
     * returns.
     */
    public boolean autoTuningSelected() {
		return autoTuning.isSelected();
    }


    private void close() {
        this.dispose();
    }


    /**
     * setVisible blocks on this modal dialog until it is disposed, so autoTuningSelected can be
     * called right after this returns.
     */
    public void showWindow() {
        this.setAlwaysOnTop(true);
        GUICoreUtils.centerWindow(this);
        this.setVisible(true);

    }
}
