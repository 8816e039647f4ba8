/*
 * Maps tuning result classes to viewers and dispatches a tip to the viewer for its result's class,
 * logging any viewer exception instead of propagating it. Only Calcite has a registered viewer,
 * and lookups match the exact class, so other result types fall back to a viewer that does
 * nothing.
 */
package com.fr.nx.opt.design.viewer;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.impl.calcite.exec.Calcite;
import com.fr.nx.opt.rt.base.TuningTip;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class ResultViewHelper {
    private static final Map<Class<? extends TuningResult<?>>, ResultViewer<? extends TuningResult<?>>> viewers = new HashMap<>();

    static {
        registerViewer(Calcite.class, new DefaultCalciteViewer());
    }

    private static <R extends TuningResult<?>> void registerViewer(Class<R> clazz, ResultViewer<R> viewer) {
        // putIfAbsent keeps the first viewer registered for a class.
        viewers.putIfAbsent(clazz, viewer);
    }

    private static <R extends TuningResult<?>> ResultViewer<TuningResult<?>> getViewer(Class<R> clazz) {
        return (ResultViewer<TuningResult<?>>) viewers.getOrDefault(clazz, (component, tip) -> {
        });
    }

    public static void view(TuningTip<TuningResult<?>> tip) {
        // The tip must already have a result; a null result throws here, outside the try that logs
        // viewer errors.
        ResultViewHelper.view(tip, getViewer(tip.getResult().getClass()));
    }

    public static void designerView(Component c, TuningTip<TuningResult<?>> tip) {
        ResultViewHelper.designerView(c, tip, getViewer(tip.getResult().getClass()));
    }

    public static <R extends TuningResult<?>> void view(TuningTip<R> tip, ResultViewer<R> viewer) {
        try {
            viewer.view(tip);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static <R extends TuningResult<?>> void designerView(Component c, TuningTip<R> tip, ResultViewer<R> viewer) {
        try {
            viewer.view(c, tip);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
