package com.fr.design.gui.icheckbox;

import javax.swing.JCheckBox;

/** Stand-in for the host's class: the designer's check box. */
public class UICheckBox extends JCheckBox {
}
