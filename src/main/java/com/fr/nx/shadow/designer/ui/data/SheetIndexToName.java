package com.fr.nx.shadow.designer.ui.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sheet index to sheet name of the template being checked, filled before detection.
 */
public class SheetIndexToName {

    private final Map<Integer, String> names = new ConcurrentHashMap<>();

    private SheetIndexToName() {
    }

    public static SheetIndexToName getInstance() {
        return Holder.INSTANCE;
    }

    public void addSheetName(int index, String name) {
        names.put(index, name);
    }

    private static class Holder {
        private static final SheetIndexToName INSTANCE = new SheetIndexToName();
    }
}
