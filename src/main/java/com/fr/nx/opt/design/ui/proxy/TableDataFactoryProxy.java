/*
 * Hooks into table-data pane creation to add an SQL tuning tip button and to watch later edits of
 * a database query. afterCreateTableDataPane looks up the tuning tip for the template being edited
 * and the data source name. It then walks the pane's components and inserts the action's toolbar
 * component at index 3 of a toolbar that accepts it. Only when that insert succeeds does it
 * replace the pane's private dbTableDataMenuHandler field, by reflection, with a watcher that
 * wraps the old handler. The watcher copies the table data given to populate, and on update fires
 * the tuning action when the data has changed.
 */
package com.fr.nx.opt.design.ui.proxy;

import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.data.tabledata.tabledatapane.ProcedureDataPane;
import com.fr.design.fun.DBTableDataMenuHandler;
import com.fr.design.fun.impl.AbstractDBTableDataMenuHandler;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.design.action.SQLTuningTipAction;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsHelper;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.util.Objects;

import javax.swing.JToolBar;

public class TableDataFactoryProxy {


    /**
     * Always returns the same pane it was given. It returns early and unchanged when no template
     * path or data source name is known, when the pane is a stored-procedure pane, or when
     * reflection cannot reach the handler field.
     */
    public static AbstractTableDataPane<?> afterCreateTableDataPane(AbstractTableDataPane<?> pane, String dsName, final TableData tableData) {
        String editingTplPath = STAUtils.getEditingTplPath();
        if (StringUtils.isEmpty(editingTplPath)) {
            FineLoggerFactory.getLogger().warn("NO PATH FOUND");
            return pane;
        }
        if (StringUtils.isEmpty(dsName)) {
            FineLoggerFactory.getLogger().warn("NO DSNAME FOUND");
            return pane;
        }
        final TuningTip tip = TuningTipsHelper.tip2Handle(editingTplPath, dsName);
        final SQLTuningTipAction action = new SQLTuningTipAction(editingTplPath, dsName, tip);
        if (pane instanceof ProcedureDataPane) {
            return pane;
        }
        try {
            // Probes the handler field; any failure, including a missing field, leaves the pane
            // untouched.
            Objects.requireNonNull(Reflect.on(pane).field("dbTableDataMenuHandler"));
        } catch (Throwable ignore) {
            return pane;
        }

        // The lambda returns true only for a toolbar that took the new component, and the handler
        // swap below runs only in that case.
        if (STAUtils.walkJComponent(pane, component -> {
            if (component instanceof JToolBar) {
                final JToolBar bar = (JToolBar) component;
                try {
                    // If the bar holds fewer than three components, add throws for the bad
                    // position; the exception is swallowed and the walk goes on.
                    bar.add(action.createToolBarComponent(), null, 3);
                    return true;
                } catch (Exception ignore) {
                }
            }
            return false;
        })) {
            pane.repaint();
            action.setParent(pane);
            try {
                // The watcher's constructor reads the current handler, so it must be built before
                // set replaces the field. A failure here leaves the original handler in place.
                Reflect.on(pane).set("dbTableDataMenuHandler", new DBTableDataModificationWatcher(dsName, (AbstractTableDataPane<DBTableData>) pane, action));
            } catch (Throwable ignore) {

            }
        }

        return pane;
    }

    private static class DBTableDataModificationWatcher extends AbstractDBTableDataMenuHandler {

        private final AbstractTableDataPane<DBTableData> pane;
        private final String dsName;
        /**
         * Clone of the data last passed to populate; update compares it with the pane's current
         * data.
         */
        private DBTableData dbTableData;
        private final DBTableDataMenuHandler orig;
        private final SQLTuningTipAction tuningTipAction;

        public DBTableDataModificationWatcher(String dsName, AbstractTableDataPane<DBTableData> pane, SQLTuningTipAction tuningTipAction) {
            this.dsName = dsName;
            this.pane = pane;
            this.tuningTipAction = tuningTipAction;
            this.orig = Reflect.on(pane).field("dbTableDataMenuHandler").get();
        }

        @Override
        public DBTableData update() {
            // The pane's live dbTableData is read on every call, so edits made since populate are
            // seen.
            DBTableData data = Reflect.on(pane).field("dbTableData").get();
            // forward fires only if the populated query was non-empty, the current data differs
            // from that copy, and a template path, data source name and action are all present.
            if (StringUtils.isNotEmpty(dbTableData.getQuery())
                    && !data.equals(dbTableData)
                    && StringUtils.isNotEmpty(STAUtils.getEditingTplPath())
                    && StringUtils.isNotEmpty(this.dsName)
                    && tuningTipAction != null) {
                tuningTipAction.forward();
            }
            // With no wrapped handler, update returns null.
            if (orig != null) {
                return orig.update();
            }
            return null;
        }

        @Override
        public void populate(DBTableData tableData) {

            if (orig != null) {
                orig.populate(tableData);
            }
            try {
                // A clone keeps the baseline from following later changes to the pane's object. If
                // cloning fails, the error is logged and the previous copy stays.
                dbTableData = (DBTableData) tableData.clone();
            } catch (CloneNotSupportedException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

    }


}
