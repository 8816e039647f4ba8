/*
 * Returns the same SCManager on every call, created lazily when Holder is first loaded.
 */
package com.fr.nx.shadow.manager;

/**
 * Gives the shared shadow manager.
 */
public class SCManagerFactory {

    public static SCManager sharedManager() {
        return Holder.MANAGER;
    }

    private static class Holder {
        private static final SCManager MANAGER = new SCManager();
    }
}
