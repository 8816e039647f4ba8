/*
 * Sets up the SQL tuning plug-in on start. It registers the locale, the web controller and the
 * tips manager, then runs the rule setup. It starts automatic tuning only when the tuner config
 * enables it. On stop it shuts down the tuning service and the tips manager and logs each step.
 */
package com.fr.nx.opt;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.impl.calcite.rules.FineRules;
import com.fr.nx.opt.rt.avatar.SQLAutomaticTuningService;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.base.TuningTipsManagerProvider;
import com.fr.nx.opt.web.api.SqlOptResource;
import com.fr.plugin.context.PluginContexts;
import com.fr.workspace.WorkContext;

/**
 * The plug-in's start: the host calls {@link #start()} when it loads the plug-in and {@link #stop()} when it stops it.
 */
public class SQLTuningLifecycle {

    private static final String LOCALE = "/com/fr/nx/opt/locale/sql_tuning.properties";

    public void start() {
        InterProviderFactory.registerLocale(LOCALE);
        PluginContexts.currentContext().addController(SqlOptResource.class);
        // Registered under the TuningTipsManagerProvider key, so work-context lookups of that
        // provider receive this new manager.
        WorkContext.register(TuningTipsManagerProvider.class, new TuningTipsManager());
        FineRules.init();
        // The automatic tuning service runs only when the config's flag is set at start time, and
        // only after FineRules.init has run.
        if (SQLTunerConfig.getInstance().isAutoTuning()) {
            SQLAutomaticTuningService.getInstance().start();
        }
        FineLoggerFactory.getLogger().info("[SQL-TUNING]Plugin started.");
    }

    public void stop() {
        // The service's stop is called whether or not start launched it.
        SQLAutomaticTuningService.getInstance().stop();
        TuningTipsManager.getInstance().destroy();
        FineLoggerFactory.getLogger().info("[SQL-TUNING]Plugin stopped.");
    }
}
