/*
 * A designer action that produces SQL tuning advice for the query being edited in a table data
 * pane. When run, a SwingWorker reuses the tip given at construction if the pane's connection and
 * SQL still match the saved table data. Otherwise it renders the current SQL with parameter values
 * and either picks an adopted tip with the same text or builds a fresh tuner and a temporary tip.
 * The tip is shown through ResultViewHelper, and metrics record failures and elapsed time.
 * setParent must be called before the action runs, because the pane's fields are read by
 * reflection.
 */
package com.fr.nx.opt.design.action;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.design.actions.UpdateAction;
import com.fr.design.data.datapane.connect.ConnectionTableProcedurePane;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.i18n.Toolkit;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.LazySQLTuner;
import com.fr.nx.opt.core.tuner.SQLTunerFactory;
import com.fr.nx.opt.design.ui.refer.TunedSqlFailReasonPane;
import com.fr.nx.opt.design.viewer.MixedResultViewer;
import com.fr.nx.opt.design.viewer.ResultViewHelper;
import com.fr.nx.opt.exception.NoProperTunerException;
import com.fr.nx.opt.metric.SQLTuningMetrics;
import com.fr.nx.opt.rt.avatar.AvatarQueryManager;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

/**
 * sql tuning tip action制订
 *
 */

public class SQLTuningTipAction extends UpdateAction {
    private final String tplPath;
    private final String dsName;
    private final TuningTip<TuningResult<?>> tuningTip;
    /**
     * Its private fields dbTableData, sqlTextPane and connectionTableProcedurePane are read by
     * reflection, so the pane class must keep those field names.
     */
    private AbstractTableDataPane<?> parent;

    public SQLTuningTipAction(String tplPath, String dsName, TuningTip<TuningResult<?>> tuningTip) {
        this.tplPath = tplPath;
        this.dsName = dsName;
        this.tuningTip = tuningTip;
        this.setName(Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning"));
        // A present tip selects a different icon from the plain tuner one.
        if (Objects.nonNull(tuningTip)) {
            setSmallIcon(IOUtils.readIcon("/com/fr/nx/opt/icon/tunable_tuner.png"));
        } else {
            setSmallIcon(IOUtils.readIcon("/com/fr/nx/opt/icon/tuner.png"));
        }
    }

    /**
     * set the owning table data pane
     *
     * @param tableDataPane parent
     */
    public void setParent(AbstractTableDataPane<?> tableDataPane) {
        this.parent = tableDataPane;
    }

    public void forward() {
        // Removes the tip's entries for its path and data source name from both managers so stale
        // advice is not shown later. With no tip it does nothing.
        if (Objects.nonNull(this.tuningTip)) {
            // 展示集空，防止展示过时调优信息
            AvatarQueryManager.getInstance().remove(this.tuningTip.getPath(), tuningTip.getDsName());
            TuningTipsManager.getInstance().remove(this.tuningTip.getPath(), tuningTip.getDsName());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                // Disabled while tuning runs so repeated clicks do not start overlapping work. It
                // is re-enabled after the tip is viewed or when no tip comes back.
                SQLTuningTipAction.this.setEnabled(false);
                if(isCancelled()){
                    return null;
                }
                // 调优开始时间
                long ts = System.currentTimeMillis();
                if (!isCancelled()) {
                    TuningTip<TuningResult<?>> tip = null;
                    // if has valid tuned-tips
                    if (Objects.nonNull(tuningTip) && !paneQueryChanged()) {
                        tip = tuningTip;
                    } else {
                        // if invalid tuned-tips
                        try {
                            FineLoggerFactory.getLogger().debug("[SQL-TUNING]{}.", Objects.isNull(tuningTip) ? "No present tips" : "SQL template changed");
                            // if no valid tuned-tips in local, manual tune the query
                            tip = manualTuningTip(this);
                        } catch (Exception exception) {
                            // A failure is recorded with result -1, the exception's tuning
                            // category ordinal and its cause message, and the reason is shown to
                            // the user. tip stays null, so the action is re-enabled below.
                            SQLTuningMetrics.F6020.submit(SQLTuningTipAction.this.tplPath, () -> {
                                Map<String, Object> data = new HashMap<>();
                                data.put("dsName", SQLTuningTipAction.this.dsName);
                                data.put("result", -1);
                                data.put("reason", STAUtils.lookupTuningExceptionType(exception).ordinal());
                                data.put("details", STAUtils.findCauseMessage(exception));
                                return data;
                            });
                            new TunedSqlFailReasonPane(exception).showWindow();
                            FineLoggerFactory.getLogger().error("[SQL-TUNING]Failed to get manual tuning tip: " + exception.getMessage(), exception);
                        }
                    }
                    if (!isCancelled() && Objects.nonNull(tip)) {
                        // In debug mode the plain view is used and the action is re-enabled at
                        // once. Otherwise re-enabling waits for the MixedResultViewer's done
                        // callback.
                        if (SQLTunerConfig.getInstance().getDebugMode()) {
                            ResultViewHelper.designerView(parent, tip);
                            SQLTuningTipAction.this.setEnabled(true);
                        } else {
                            ResultViewHelper.designerView(parent, tip, new MixedResultViewer() {
                                @Override
                                public void done() {
                                    SQLTuningTipAction.this.setEnabled(true);
                                }
                            });
                        }
                        // Records the milliseconds since ts, with type 2, under the tip's path.
                        SQLTuningMetrics.F6010.submit(tip.getPath(), () -> {
                            long elapsed = System.currentTimeMillis() - ts;
                            Map<String, Object> data = new HashMap<>();
                            data.put("cost", elapsed);
                            data.put("type", 2);
                            return data;
                        });
                    } else {
                        // When there is no tip or the task was cancelled, nothing is shown, so the
                        // action is re-enabled at once.
                        SQLTuningTipAction.this.setEnabled(true);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * 手动执行一次调优逻辑
     * 1. 若调优本地化,返回与当前查询SQL吻合的TuningTip
     * 2. 本地无启用TuningTip, 返回新的临时的TuningTip
     *
     * @return a new {@code TuningTip}
     */
    @NotNull
    private TuningTip<TuningResult<?>> manualTuningTip(SwingWorker<Void, Void> worker) throws Exception {
        FineLoggerFactory.getLogger().debug("[SQL-TUNING]manual tuning.");
        // The query is built from what the pane shows now, not from the saved table data.
        Query query = currentQueryCtx(worker);
        String connName = query.getConnName();
        String sql = query.getQuery();
        // When STAUtils.noEmpty rejects the connection name or SQL, an IllegalStateException is
        // thrown, and actionPerformed reports it as a failure.
        if (STAUtils.noEmpty(connName, sql)) {
            // 若存在采纳的调优信息，采纳即可
            TuningTip<TuningResult<?>> adopted = TuningTipsManager.getInstance().get(tplPath, dsName).stream().filter(c -> c.getQuery().equalsIgnoreCase(sql)).findFirst().orElse(null);
            // An adopted tip matches when its query equals the rendered SQL ignoring case, and the
            // first match in the manager's list wins.
            if(Objects.isNull(adopted)){
                // 无调优信息，则构建一个新的临时调优
                TDQuery tdQuery = new TDQuery(tplPath, connName, dsName, sql);
                // If the tuner does not support the query, NoProperTunerException names the
                // connection. tune() runs inside map, so its errors also reach the caller.
                return SQLTunerFactory.<LazySQLTuner<Query, TuningResult<?>>>getTuner(SQLTunerConfig.getInstance().getTunerType(), tdQuery)
                        .map(t -> new TuningTip<TuningResult<?>>(tdQuery, t.tune(), true))
                        .orElseThrow(() -> new NoProperTunerException(StringUtils.messageFormat("[SQL-TUNING]No proper SQL-Tuner found for {}.", connName)));
            }else {
                FineLoggerFactory.getLogger().info("[SQL-TUNING]use existed adopted tuning tip.");
                return adopted;
            }
        } else {
            throw new IllegalStateException("[SQL-TUNING]Connection or SQL can not be null.");
        }
    }

    private boolean paneQueryChanged() {
        // 用户改了编辑的查询
        DBTableData tpl = Reflect.on(parent).field("dbTableData").get();
        String tplConn = ((NameDatabaseConnection) tpl.getDatabase()).getName();
        String tplSql = tpl.getQuery();
        SQLEditPane sqlEditPane = Reflect.on(parent).field("sqlTextPane").get();
        ConnectionTableProcedurePane selectTableProPane = Reflect.on(parent).field("connectionTableProcedurePane").get();
        String newConn = selectTableProPane.getSelectedDatabaseConnnectonName();
        String newSql = sqlEditPane.getText();
        // A different connection or any change in the SQL text counts as changed.
        return !ComparatorUtils.equals(tplConn, newConn) || !ComparatorUtils.equals(tplSql, newSql);
    }

    private Query currentQueryCtx(SwingWorker<Void, Void> worker) {
        // 获取当前面板信息并构建query
        SQLEditPane sqlEditPane = Reflect.on(parent).field("sqlTextPane").get();
        ConnectionTableProcedurePane selectTableProPane = Reflect.on(parent).field("connectionTableProcedurePane").get();
        String connName = selectTableProPane.getSelectedDatabaseConnnectonName();
        String sql = sqlEditPane.getText();
        Parameter[] parameters = ParameterHelper.analyze4Parameters(sql, false);
        // A new DBTableData is built from the pane so rendering mutates this copy rather than the
        // saved table data.
        DBTableData tplData = new DBTableData();
        tplData.setParameters(parameters);
        tplData.setDatabase(new NameDatabaseConnection(connName));
        tplData.setQuery(sql);
        String renderedSql = RawSqlHelper.createRenderedSql(worker, tplData);
        FineLoggerFactory.getLogger().debug("[SQL-TUNING]Manual tuning sql is:\n{}", renderedSql);
        // The Query carries the rendered SQL, so adopted-tip matching and tuning both see
        // filled-in values rather than parameter placeholders.
        return new Query(connName, renderedSql);
    }


}
