package com.fr.general;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the host's class: reads class-path images.
 */
public class IOUtils {

    /**
     * @param path absolute class-path resource, e.g. {@code /com/fr/nx/opt/icon/tuner.png}
     */
    public static Image readImage(String path) {
        try {
            return ImageIO.read(IOUtils.class.getResource(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Icon readIcon(String path) {
        return new ImageIcon(readImage(path));
    }
}
