package com.fr.nx.opt.core.tuner;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.util.ClassLoaderUtils;

import java.util.Optional;

/**
 * a {@code SQLTuner} factory
 *
 */
public class SQLTunerFactory {
    
    static {
        // Loads the Calcite property class under the plugin class loader. A failure is only
        // logged, so the factory still initializes.
        try {
            // trigger load for CalciteSystemProperty
            ClassLoaderUtils.threadSetPluginClassLoaderAndCall(() -> {
                Class.forName("org.apache.calcite.config.CalciteSystemProperty");
                FineLoggerFactory.getLogger().info("CalciteSystemProperty loaded");
                return null;
            });
        } catch (Exception e){
            FineLoggerFactory.getLogger().error("CalciteSystemProperty load failed", e);
        }
    }

    /**
     * fetch proper {@code SQLTuner} with type and query
     *
     * @param type    tuner type
     * @param query   query
     * @param <T>     specific type for {@code LazySQLTuner}
     * @return optional of the tuner if it supports the query, otherwise absent
     * @see TunerType
     */
    public static <T extends LazySQLTuner<Query, TuningResult<?>>> Optional<T> getTuner(TunerType type, Query query) {
        // The tuner is created before the support check and is dropped if it rejects the query.
        LazySQLTuner sqlTuner = type.create(query);
        if (sqlTuner.support(query)) {
            return Optional.of((T) sqlTuner);
        }
        return Optional.empty();
    }
}
