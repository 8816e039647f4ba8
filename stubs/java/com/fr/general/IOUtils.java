package com.fr.general;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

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
        URL url = IOUtils.class.getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("No image resource: " + path);
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Icon readIcon(String path) {
        return new ImageIcon(readImage(path));
    }
}
