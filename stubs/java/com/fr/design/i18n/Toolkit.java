package com.fr.design.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Stand-in for the host's class: designer texts, looked up in the plug-in's locale file. */
public class Toolkit {

    private static final String LOCALE_FILE = "/com/fr/nx/opt/locale/sql_tuning.properties";

    private static final Properties TEXTS = load();

    private static Properties load() {
        Properties texts = new Properties();
        InputStream in = Toolkit.class.getResourceAsStream(LOCALE_FILE);
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                texts.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return texts;
    }

    /**
     * The text of the key; an unknown key is returned as it is.
     */
    public static String i18nText(String key) {
        return TEXTS.getProperty(key, key);
    }
}
