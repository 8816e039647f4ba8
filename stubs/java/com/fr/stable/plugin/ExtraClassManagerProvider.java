package com.fr.stable.plugin;

import java.util.Set;

/**
 * Stand-in for the host's interface: the objects plug-ins register under a tag.
 */
public interface ExtraClassManagerProvider {

    /**
     * @param tag          the extension point, e.g. "TableDataProvider"
     * @param defaultValue the host's own object for the tag
     * @return the objects registered under the tag, together with the default
     */
    <T> Set<T> getArray(String tag, T defaultValue);
}
