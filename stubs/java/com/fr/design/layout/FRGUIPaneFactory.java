package com.fr.design.layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Stand-in for the host's class: makes laid-out panels. */
public class FRGUIPaneFactory {

    public static LayoutManager createBorderLayout() {
        return new BorderLayout();
    }

    public static JPanel createBorderLayout_L_Pane() {
        return new JPanel(createBorderLayout());
    }

    public static JPanel createLeftFlowZeroGapBorderPane() {
        return new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }
}
