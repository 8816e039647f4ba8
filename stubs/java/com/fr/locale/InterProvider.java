package com.fr.locale;

import com.fr.plugin.context.PluginContexts;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the host's class: looks texts up in the locale files (UTF-8) the plug-ins registered through
 * {@link InterProviderFactory#registerLocale(String)}. An unknown key gives the key.
 */
public class InterProvider {

    private final Properties texts = new Properties();

    /** The text of the key with {0}, {1}... replaced by the arguments. */
    public String getLocText(String key, String... args) {
        String text = texts.getProperty(key, key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }

    void load(String file) {
        try (InputStream in = PluginContexts.currentContext().getResourceAsStream(file)) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
