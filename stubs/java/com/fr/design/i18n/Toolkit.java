package com.fr.design.i18n;

import com.fr.locale.InterProviderFactory;

/** Stand-in for the host's class: designer texts, looked up in the locale files the plug-ins registered. */
public class Toolkit {

    /**
     * The text of the key; an unknown key is returned as it is.
     */
    public static String i18nText(String key) {
        return InterProviderFactory.getProvider().getLocText(key);
    }
}
