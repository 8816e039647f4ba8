/*
 * Builds the designer pane for a record item by looking up a creator function keyed by the item's
 * runtime class name. A static table is filled with seven built-in creators when the class loads,
 * and register can add or replace entries later. createSCRecordItemPane wraps the item and its
 * extra object into one holder so that each creator takes a single argument, casts the item to its
 * concrete type and constructs the matching pane. An item whose class has no entry is logged and
 * rejected with an unchecked exception.
 */
package com.fr.nx.shadow.designer.ui.component.item;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.shadow.record.item.SCRecordItem;
import com.fr.nx.shadow.record.item.impl.SCCellRecordItem;
import com.fr.nx.shadow.record.item.impl.SCColumnRecordItem;
import com.fr.nx.shadow.record.item.impl.SCDataSourceRecordItem;
import com.fr.nx.shadow.record.item.impl.SCMessageRecordItem;
import com.fr.nx.shadow.record.item.impl.SCRowRecordItem;
import com.fr.nx.shadow.record.item.impl.SCSqlRecordItem;
import com.fr.nx.shadow.record.item.impl.SCWidgetRecordItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class SCRecordItemPaneFatory {

    /**
     * Keys are fully qualified class names, so lookup matches the exact runtime class only, and a
     * subclass of a registered item type finds no creator.
     */
    private static Map<String, Function<SCRecordItemExtra, AbstractSCRecordItemPane>> map = new HashMap<>();

    static {
        map.put(SCCellRecordItem.class.getName(), SCRecordItemPaneFatory::createSCCellRecordItemPane);
        map.put(SCRowRecordItem.class.getName(), SCRecordItemPaneFatory::createSCRowRecordItemPane);
        map.put(SCDataSourceRecordItem.class.getName(), SCRecordItemPaneFatory::createSCDataSourceRecordItemPane);
        map.put(SCColumnRecordItem.class.getName(), SCRecordItemPaneFatory::createSCColumnRecordItemPane);
        map.put(SCWidgetRecordItem.class.getName(), SCRecordItemPaneFatory::createSCWidgetRecordItemPane);
        map.put(SCMessageRecordItem.class.getName(), SCRecordItemPaneFatory::createSCMessageRecordItemPane);
        map.put(SCSqlRecordItem.class.getName(), SCRecordItemPaneFatory::createSCSqlRecordItemPane);
    }

    /**
     * Putting a key that already exists replaces the earlier creator, built-in ones included.
     */
    public static void register(String itemClassName, Function<SCRecordItemExtra, AbstractSCRecordItemPane> func) {
        map.put(itemClassName, func);
    }

    @SuppressWarnings("unchecked")
    public static AbstractSCRecordItemPane createSCRecordItemPane(SCRecordItem item, Object extra) {
        // item.getClass() is called before any lookup, so a null item fails with
        // NullPointerException.
        Function<SCRecordItemExtra, AbstractSCRecordItemPane> createMethod = map.get(item.getClass().getName());
        if (createMethod != null) {
            return createMethod.apply(new SCRecordItemExtra(item, extra));
        } else {
            FineLoggerFactory.getLogger().error("Corresponding SCRecordItemPane Create Method not exist: {}", item.getClass().getName());
            // TypeException is private, so code outside this class can only catch it as a
            // RuntimeException.
            throw new TypeException("Corresponding SCRecordItemPane Create Method not exist");
        }
    }

    /**
     * Each private creator is registered only under the class name it casts to, so the cast cannot
     * fail when reached through createSCRecordItemPane.
     */
    private static SCCellRecordItemPane createSCCellRecordItemPane(SCRecordItemExtra extra) {
        return new SCCellRecordItemPane((SCCellRecordItem) extra.scRecordItem, extra.extra);
    }

    private static SCRowRecordItemPane createSCRowRecordItemPane(SCRecordItemExtra extra) {
        return new SCRowRecordItemPane((SCRowRecordItem) extra.scRecordItem, extra.extra);
    }

    private static SCDataSourceRecordItemPane createSCDataSourceRecordItemPane(SCRecordItemExtra extra) {
        return new SCDataSourceRecordItemPane((SCDataSourceRecordItem) extra.scRecordItem, extra.extra);
    }

    private static SCColumnRecordItemPane createSCColumnRecordItemPane(SCRecordItemExtra extra) {
        return new SCColumnRecordItemPane((SCColumnRecordItem) extra.scRecordItem, extra.extra);
    }

    private static SCWidgetRecordItemPane createSCWidgetRecordItemPane(SCRecordItemExtra extra) {
        return new SCWidgetRecordItemPane((SCWidgetRecordItem)extra.scRecordItem, extra.extra);
    }

    private static SCMessageRecordItemPane createSCMessageRecordItemPane(SCRecordItemExtra extra) {
        return new SCMessageRecordItemPane((SCMessageRecordItem) extra.scRecordItem, extra.extra);
    }

    private static SCSqlRecordItemPane createSCSqlRecordItemPane(SCRecordItemExtra extra) {
        return new SCSqlRecordItemPane((SCSqlRecordItem) extra.scRecordItem, extra.extra);
    }

    private static class TypeException extends RuntimeException {
        private TypeException(String errorMsg) {
            super(errorMsg);
        }
    }

    /**
     * Bundles the item and its extra object so the creators fit the one-argument Function
     * signature. The extra object is handed to the pane constructor without change.
     */
    static class SCRecordItemExtra {
        SCRecordItem scRecordItem;
        Object extra;

        SCRecordItemExtra(SCRecordItem scRecordItem, Object extra) {
            this.scRecordItem = scRecordItem;
            this.extra = extra;
        }
    }
}
