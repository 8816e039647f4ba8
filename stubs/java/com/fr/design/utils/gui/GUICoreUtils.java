package com.fr.design.utils.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/** Stand-in for the host's class: window helpers. */
public class GUICoreUtils {

    public static void centerWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }
}
