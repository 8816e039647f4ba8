package com.fr.locale;

/** Stand-in for the host's class: gives the text provider. */
public class InterProviderFactory {

    private static final InterProvider PROVIDER = new InterProvider();

    public static InterProvider getProvider() {
        return PROVIDER;
    }
}
