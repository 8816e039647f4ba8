/*
 * Passes slow queries to a list of handlers, the first of which submits them to
 * SQLAutomaticTuningService. handle builds a TDQuery from the metric's identity and SQL. It drops
 * the query when any part is empty or a tip for it already exists. Otherwise it records a
 * TuningTip and passes it to every handler in registration order.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.rt.avatar.SQLAutomaticTuningService;
import com.fr.nx.opt.rt.base.SlowQueryHandler;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.util.STAUtils;

import java.util.ArrayList;
import java.util.List;

public class MetricHandlers {

    private static final List<SlowQueryHandler> HANDLERS = new ArrayList<>();

    static {
        HANDLERS.add(slowTip -> SQLAutomaticTuningService.getInstance().submit(slowTip));
    }

    /**
     * A handler registered twice is called twice; unregisterHandler removes only one occurrence,
     * as List.remove does.
     */
    public static void registerHandler(SlowQueryHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterHandler(SlowQueryHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void handle(TunedDBMetric metric) {
        long sqlTime = metric.getSqlTime();
        long size = metric.getRowCount() * metric.getColumnCount();
        String path = metric.getPath();
        String connectionName = metric.getConnectionName();
        String dsName = metric.getDsName();
        String sql = metric.getSql();
        if (!STAUtils.noEmpty(path, connectionName, dsName, sql)) {
            return;
        }
        TDQuery query = new TDQuery(
                path,
                connectionName,
                dsName,
                sql,
                metric.getSqlTime()
        );
        // The existence check uses the TDQuery, whose equality ignores consume and timestamp, so
        // the same query from the same template and dataset gets a tip only once.
        if (TuningTipsManager.getInstance().exist(query)) {
            return;
        }

        FineLoggerFactory.getLogger().info("[SQL-TUNING]SQL suppose to be tuned. sqlTime:{}, size:{}.", sqlTime, size);

        TuningTip tip = new TuningTip<>(query);
        tip.setOrigConsume(sqlTime);
        TuningTipsManager.getInstance().add(tip);

        for (SlowQueryHandler handler : HANDLERS) {
            handler.handle(tip);
        }
    }
}
