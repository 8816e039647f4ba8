package com.fr.design.border;

import javax.swing.border.TitledBorder;

/** Stand-in for the host's class: a titled border for designer panes. */
public class UITitledBorder extends TitledBorder {

    private UITitledBorder(String title) {
        super(title);
    }

    public static UITitledBorder createBorderWithTitle(String title) {
        return new UITitledBorder(title);
    }
}
