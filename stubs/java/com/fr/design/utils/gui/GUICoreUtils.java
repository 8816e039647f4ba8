package com.fr.design.utils.gui;

import java.awt.Window;

/** Stand-in for the host's class: window helpers. */
public class GUICoreUtils {

    public static void centerWindow(Window window) {
        window.setLocationRelativeTo(null);
    }
}
