/*
 * Hooks around an AbstractDBDataModel query. beforeMethodCall wraps the model's metric in a
 * TunedDBMetric and may swap the model's private sql for a stored tuned version; afterMethodCall
 * copies the final sql into that metric. Both fields are reached by reflection. The wrapper type
 * also acts as a marker: a model that already carries a TunedDBMetric is left alone by
 * beforeMethodCall, and only such a model is updated by afterMethodCall.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.measure.metric.DBMetric;
import com.fr.nx.opt.rt.avatar.AvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import org.jetbrains.annotations.NotNull;

public class AbstractDataModelProxy {
    public static void beforeMethodCall(AbstractDBDataModel model) {
        DBMetric metric = model.getMetric();
        // An already wrapped metric means this model was handled before, so it is not wrapped a
        // second time.
        if (metric instanceof TunedDBMetric) {
            return;
        }
        String sql = Reflect.on(model).field("sql").get();
        String dsName = metric.getDsName();
        // Each missing piece of identity returns early with the metric unwrapped and the sql
        // untouched: dataset name here, then session template path, then a connection name, which
        // only a NameDatabaseConnection supplies.
        if (StringUtils.isEmpty(dsName)) {
            return;
        }
        String tplPath = STAUtils.getSessionTplPath();
        if (StringUtils.isEmpty(tplPath)) {
            return;
        }
        String connName = null;
        Connection connection = Reflect.on(model).field("database").get();
        if (connection instanceof NameDatabaseConnection) {
            connName = ((NameDatabaseConnection) connection).getName();
        }
        if (StringUtils.isEmpty(connName)) {
            return;
        }

        TunedDBMetric tunedMetric = new TunedDBMetric(metric);
        tunedMetric.setPath(tplPath);
        tunedMetric.setDsName(dsName);
        tunedMetric.setConnectionName(connName);
        TDQuery query = new TDQuery(tplPath, connName, dsName, sql, tunedMetric.getSqlTime());
        // SQL starting with the tuner mark was rewritten earlier, so it is flagged as tuned
        // without a lookup. Otherwise a stored tuned SQL, if one is found, replaces the model's
        // sql field.
        if (AvatarQuery.isAvatarSQL(sql)) {
            tunedMetric.setUseTunedSql(true);
        } else {
            String tunedSql = searchTunedSql(query);
            if (tunedSql != null) {
                FineLoggerFactory.getLogger().info("[SQL-TUNING]SQL will be replace by tuned one.");
                FineLoggerFactory.getLogger().info("[SQL-TUNING]Origin SQL:\n{}", sql);
                FineLoggerFactory.getLogger().info("[SQL-TUNING]Tuned SQL:\n{}", tunedSql);
                Reflect.on(model).set("sql", tunedSql);
            } else {
                FineLoggerFactory.getLogger().debug("[SQL-TUNING]SQL will not be replaced.");
            }
            tunedMetric.setUseTunedSql(tunedSql != null);
        }
        // The wrapper's setPath, setDsName and setConnectionName have already run at this point,
        // so those elements are marked set in its completeness tracker.
        Reflect.on(model).set("metric", tunedMetric);
    }

    private static String searchTunedSql(@NotNull TDQuery query) {
        if (!STAUtils.noEmpty(
                query.getTplPath(),
                query.getConnName(),
                query.getDsName(),
                query.getQuery()
        )) {
            FineLoggerFactory.getLogger().info("[SQL-TUNING]It's insufficient to search tuned sql.");
            return null;
        }

        return AvatarQueryManager.getInstance().get(query);
    }

    public static void afterMethodCall(AbstractDBDataModel model) {
        DBMetric metric = Reflect.on(model).call("getMetric").get();
        if (!(metric instanceof TunedDBMetric)) {
            return;
        }
        ((TunedDBMetric) metric).setSql(Reflect.on(model).field("sql").get());
    }
}
