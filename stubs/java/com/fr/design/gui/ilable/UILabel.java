package com.fr.design.gui.ilable;

import javax.swing.Icon;
import javax.swing.JLabel;

/** Stand-in for the host's class: the designer's label. */
public class UILabel extends JLabel {

    public UILabel(String text) {
        super(text);
    }

    public UILabel(Icon icon) {
        super(icon);
    }
}
