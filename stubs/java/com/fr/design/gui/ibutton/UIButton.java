package com.fr.design.gui.ibutton;

import javax.swing.JButton;

/** Stand-in for the host's class: the designer's button. */
public class UIButton extends JButton {

    public UIButton() {
    }

    public UIButton(String text) {
        super(text);
    }
}
