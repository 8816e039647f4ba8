package com.fr.locale;

/** Stand-in for the host's class: gives the text provider and takes the plug-ins' locale files. */
public class InterProviderFactory {

    private static final InterProvider PROVIDER = new InterProvider();

    public static InterProvider getProvider() {
        return PROVIDER;
    }

    /** Adds the texts of a plug-in's locale file (a resource of the plug-in, e.g. {@code /com/x/locale/texts.properties}). */
    public static void registerLocale(String file) {
        PROVIDER.load(file);
    }
}
