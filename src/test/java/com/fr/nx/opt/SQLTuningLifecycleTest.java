/*
 * Checks SQLTuningLifecycle start and stop. start registers a fresh tips manager, the REST
 * controller and locale text whatever the configuration. The automatic tuning service accepts
 * tasks only when auto tuning is on, and stop turns it off again.
 */
package com.fr.nx.opt;

import com.fr.invoke.Reflect;
import com.fr.locale.InterProviderFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.rt.avatar.SQLAutomaticTuningService;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.base.TuningTipsManagerProvider;
import com.fr.nx.opt.web.api.SqlOptResource;
import com.fr.plugin.context.PluginContexts;
import com.fr.workspace.WorkContext;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class SQLTuningLifecycleTest {

    @Test
    void startRegistersTheManagerAndStartsTheServiceOnlyWhenConfigured() {
        SQLTuningLifecycle lifecycle = new SQLTuningLifecycle();
        SQLTunerConfig.getInstance().setAutoTuning(false);
        TuningTipsManagerProvider before = WorkContext.getCurrent().get(TuningTipsManagerProvider.class);
        lifecycle.start();
        // instanceof is false for null, so this asserts that getInstance returns a manager.
        assertTrue(TuningTipsManager.getInstance() instanceof TuningTipsManager);
        // Compares with the provider registered before start, so the test fails if start keeps the
        // old one.
        assertNotSame(before, TuningTipsManager.getInstance());
        assertTrue(PluginContexts.currentContext().getControllers().contains(SqlOptResource.class));
        assertEquals("Waiting", InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Waiting"));
        assertFalse(serviceRunning());
        lifecycle.stop();

        SQLTunerConfig.getInstance().setAutoTuning(true);
        // Stopping the service first means the later running state can only come from start.
        SQLAutomaticTuningService.getInstance().stop();
        lifecycle.start();
        assertTrue(serviceRunning());
        lifecycle.stop();
        assertFalse(serviceRunning());
    }

    /** Whether the service takes slow queries. */
    public static boolean serviceRunning() {
        // Reads the private acceptTask flag by reflection.
        return Reflect.on(SQLAutomaticTuningService.getInstance()).field("acceptTask").<AtomicBoolean>get().get();
    }
}
