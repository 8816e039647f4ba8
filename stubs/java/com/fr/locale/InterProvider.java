package com.fr.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the host's class: looks texts up in the plug-in's locale file
 * {@code /com/fr/nx/opt/locale/sql_tuning.properties} (UTF-8). An unknown key gives the key.
 */
public class InterProvider {

    private static final String FILE = "/com/fr/nx/opt/locale/sql_tuning.properties";

    private volatile Properties texts;

    /** The text of the key with {0}, {1}... replaced by the arguments. */
    public String getLocText(String key, String... args) {
        String text = texts().getProperty(key, key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    private Properties texts() {
        if (texts == null) {
            Properties p = new Properties();
            try (InputStream in = InterProvider.class.getResourceAsStream(FILE)) {
                if (in != null) {
                    p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
            texts = p;
        }
        return texts;
    }
}
