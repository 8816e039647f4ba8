package com.fr.design.mainframe;

import javax.swing.JFrame;

/** Stand-in for the host's class: holds the designer's main frame. */
public class DesignerContext {

    private static volatile JFrame designerFrame;

    public static JFrame getDesignerFrame() {
        return designerFrame;
    }

    public static void setDesignerFrame(JFrame frame) {
        designerFrame = frame;
    }
}
