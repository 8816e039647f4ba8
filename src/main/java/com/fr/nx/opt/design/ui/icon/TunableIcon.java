package com.fr.nx.opt.design.ui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * A data-set icon with a small orange dot in its lower right corner, telling the data set is
 * tunable.
 */
public class TunableIcon extends ImageIcon {

    private static final Color MARK = new Color(0xF5, 0x7C, 0x00);

    public TunableIcon(Image image) {
        super(image);
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        int size = Math.max(4, getIconWidth() / 3);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(MARK);
        g2.fillOval(x + getIconWidth() - size, y + getIconHeight() - size, size, size);
        g2.dispose();
    }
}
