/*
 * Shows tuning advice for a tip whatever its result type. On a SwingWorker under a cancellable
 * progress bar, referTuningTip runs the preferred tuner and records a metric. If that throws and
 * alternation is enabled, referOtherTuner tries the remaining tuner types in declaration order. A
 * successful reference opens TunedSqlReferPane; otherwise the first error opens the failure pane.
 * Only panes from the preferred tuner listen for closing, and there a changed adoption choice
 * updates the tip, the tuning and query managers, and a second metric.
 */
package com.fr.nx.opt.design.viewer;

import com.fr.design.gui.iprogressbar.AutoProgressBar;
import com.fr.design.i18n.Toolkit;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.ReferType;
import com.fr.nx.opt.core.tuner.SQLTuner;
import com.fr.nx.opt.core.tuner.SQLTunerFactory;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.design.ui.refer.SQLTuningReference;
import com.fr.nx.opt.design.ui.refer.TunedSqlFailReasonPane;
import com.fr.nx.opt.design.ui.refer.TunedSqlReferPane;
import com.fr.nx.opt.exception.NoProperTunerException;
import com.fr.nx.opt.exception.UnexpectedPromotionException;
import com.fr.nx.opt.impl.AvatarSQLProvider;
import com.fr.nx.opt.metric.SQLTuningMetrics;
import com.fr.nx.opt.rt.avatar.AvatarQueryManager;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

/**
 * 基于任意{@link TuningResult}类型的查看器。
 * {@link AvatarSQLProvider}是其中一个数据类型。
 */
public class MixedResultViewer implements ResultViewer<TuningResult<?>> {
    /**
     * Takes one argument, the percentage of estimated improvement.
     */
    private static final String EFFECT_ESTIMATE_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Effect_Estimate_Tip");

    private static final String NO_TUNING_ADVICE = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_No_Tips");

    /**
     * 优先采用的调优器。
     */
    private final TunerType priorTuner;
    /**
     * 优先调优器无效时，取用其他器调优。
     */
    private final boolean alternately;


    public MixedResultViewer(TunerType priorTuner, boolean alternately) {
        this.priorTuner = priorTuner;
        this.alternately = alternately;
    }

    /**
     * Reads the tuner type and the alternation flag from the configuration once, at construction.
     */
    public MixedResultViewer() {
        this(SQLTunerConfig.getInstance().getTunerType(), SQLTunerConfig.getInstance().isAlternativeTuning());
    }

    /**
     * Empty hook that the worker's done calls on the event thread after each run, cancelled runs
     * included; subclasses may override it.
     */
    public void done() {
    }

    @Override
    public void view(@NotNull Component component, @NotNull TuningTip<TuningResult<?>> tip) throws Exception {
        new SwingWorker<Void, Void>() {
            AutoProgressBar progressBar;

            @Override
            protected Void doInBackground() throws Exception {
                progressBar = new AutoProgressBar(component, Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning"),
                        Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Fetching"), 0, 100) {

                    @Override
                    public void doMonitorCanceled() {
                        progressBar.close();
                        cancel(true);
                    }
                };
                progressBar.start();
                // The pane's initial choice mirrors the tip's adoption. A fallback tuner's result
                // is never preselected, and its pane gets no close listener, so closing that pane
                // leaves the adoption unchanged.
                boolean preferPrimary = tip.isAdopted();
                boolean doListen = true;
                if (isCancelled()) {
                    return null;
                }
                SQLTuningReference ref = null;
                Exception priorErr = null;
                try {
                    // Returns null without throwing only when the worker was cancelled, and in
                    // that case nothing is shown below.
                    ref = referTuningTip(this, tip);
                } catch (Exception e1) {
                    if (alternately) {
                        if (isCancelled()) {
                            return null;
                        }
                        try {
                            ref = referOtherTuner(this, tip);
                            preferPrimary = false;
                            doListen = false;
                        } catch (Exception e2) {
                            // The fallback's own error is discarded; the preferred tuner's error
                            // is the one kept for the failure pane.
                            FineLoggerFactory.getLogger().debug(e1.getMessage(), e1);
                        }
                    }
                    // Set even when the fallback succeeded, but a non-null reference takes
                    // precedence below, so the failure pane appears only when no reference was
                    // produced.
                    priorErr = e1;
                }
                progressBar.close();
                if (isCancelled()) {
                    return null;
                }
                if (ref != null) {
                    showReferPane(tip, ref, preferPrimary, doListen);
                } else if (priorErr != null) {
                    showFailedPane(priorErr);
                }
                return null;
            }

            @Override
            protected void done() {
                // Closes the bar again so it is also closed when the run ends early, then runs the
                // outer viewer's hook.
                progressBar.close();
                MixedResultViewer.this.done();
            }
        }.execute();
    }

    final void showReferPane(@NotNull final TuningTip<TuningResult<?>> tip, SQLTuningReference tuningReference,
                             boolean preferPrimary, boolean doListen) {
        final TunedSqlReferPane referPane = new TunedSqlReferPane(tip.getQuery(), tuningReference, preferPrimary);
        if (doListen) {
            referPane.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // On close, the checkbox state becomes the tip's adoption, and the work below
                    // happens only when it changed. Example: ticking the box for a tip that was
                    // not adopted submits F6021 with type 1 and adds the tip to the tuning
                    // manager. Unticking an adopted tip submits type 0 and removes its query from
                    // the avatar manager, and also from the tuning manager for manual tips only.
                    boolean preferAble = tip.isAdopted();
                    boolean nextPreferAble = referPane.autoTuningSelected();
                    tip.setAdopted(nextPreferAble);
                    if (nextPreferAble != preferAble) {
                        // 当前sql的推荐操作
                        SQLTuningMetrics.F6021.submit(tip.getPath(), () -> {
                            Map<String, Object> metricsData = new HashMap<>();
                            metricsData.put("dsName", tip.getDsName());
                            metricsData.put("type", nextPreferAble ? 1 : 0);
                            return metricsData;
                        });
                        if (nextPreferAble) {
                            TuningTipsManager.getInstance().add(tip);
                            FineLoggerFactory.getLogger().info("[SQL-TUNING]tuned sql is adopted and applied next time.");
                        } else {
                            AvatarQueryManager.getInstance().remove(tip.getTDQuery());
                            if (tip.isManual()) {
                                TuningTipsManager.getInstance().remove(tip.getTDQuery());
                            }
                            FineLoggerFactory.getLogger().info("[SQL-TUNING]tuned sql is abandoned.");
                        }
                    }
                    super.windowClosed(e);
                }
            });
        }
        referPane.showWindow();
    }

    /**
     * @param tip 现行初始化tip
     * @return tuner应用后的结果
     */
    @NotNull
    private TuningTip<TuningResult<?>> remoteInitialize(@NotNull TuningTip<TuningResult<?>> tip) throws Exception {
        try {
            return TuningTipsManager.getInstance().initialize(tip);
        } finally {
            // Runs in finally, so the tip is marked as tried even when initialization throws.
            tip.setTryTuned(true);
        }
    }

    /**
     * @param result 调优前的数据类型
     * @return 调优后的数据
     */
    @NotNull
    private TuningResult<?> remote(@NotNull TuningResult<?> result) throws Exception {
        return TuningTipsManager.getInstance().execute(result);
    }

    /**
     * Produces the reference for the preferred tuner and submits an F6020 metric holding the data
     * source name and either the efficiency, or -1 with the failure reason and cause. An adopted
     * tip short-circuits to the no-advice text with no tuning and no metric. A missing result is
     * first created by the preferred tuner, and an empty tuner lookup throws
     * NoProperTunerException.
     */
    final SQLTuningReference referTuningTip(@NotNull SwingWorker<Void, Void> worker, @NotNull TuningTip<TuningResult<?>> tip) throws Exception {
        Map<String, Object> metricsData = new HashMap<>();
        metricsData.put("dsName", tip.getDsName());
        try {
            if (tip.isAdopted()) {
                return new SQLTuningReference(ReferType.TEXT, NO_TUNING_ADVICE, null, true);
            }
            if (tip.getResult() == null) {
                tip.setResult(SQLTunerFactory.getTuner(priorTuner, tip.getTDQuery()).map(SQLTuner::tune).orElseThrow(NoProperTunerException::new));
            }
            TuningResult<?> tunedResult = remoteInitialize(tip).getResult();
            Object tunedContent = tunedResult.get();
            if (worker.isCancelled()) {
                return null;
            }

            if (tunedContent instanceof AvatarSQLProvider) {
                AvatarSQLProvider sqlResult = (AvatarSQLProvider) tunedContent;
                float efficiency = sqlResult.efficient();
                String percentage = STAUtils.percentage(efficiency);
                tip.setPromotion(efficiency);
                metricsData.put("result", efficiency);
                // The threshold is exclusive: with a threshold of 0.1, an efficiency of 0.1 throws
                // UnexpectedPromotionException, which the catch below records as a failure like
                // any other error.
                if (efficiency > SQLTunerConfig.getInstance().getEfficientThreshold()) {
                    FineLoggerFactory.getLogger().debug("[SQL-TUNING]Calcite rewritten sql reduce cost as expected {}.", percentage);
                    return tip.isAdopted() ? new SQLTuningReference(ReferType.TEXT, NO_TUNING_ADVICE, null, true) :
                            new SQLTuningReference(ReferType.SQL, sqlResult.avatarSQL(),
                                    StringUtils.messageFormat(EFFECT_ESTIMATE_TIPS, percentage), true);
                } else {
                    throw new UnexpectedPromotionException(StringUtils.messageFormat("[SQL-TUNING]Tuned SQL promoted by unexpected {}.", percentage));
                }
            } else {
                // Content of any other type is shown as its text, and the metric gets no result
                // entry.
                return new SQLTuningReference(ReferType.TEXT, tunedContent.toString(), null, false);
            }
        } catch (Exception e) {
            if (worker.isCancelled()) {
                return null;
            }
            tip.setTuningFailed(true);
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            metricsData.put("result", -1);
            metricsData.put("reason", STAUtils.lookupTuningExceptionType(e).ordinal());
            metricsData.put("details", STAUtils.findCauseMessage(e));

            // Rethrown after the flags and metric data are set, so the caller can fall back to
            // another tuner.
            throw e;
        } finally {
            // Cancelled runs and adopted tips submit no metric; the lambda hands over the map as
            // filled by whichever path ran.
            if (!worker.isCancelled()) {
                if (!tip.isAdopted()) {
                    SQLTuningMetrics.F6020.submit(tip.getPath(), () -> metricsData);
                }
            }
        }
    }

    @NotNull
    final SQLTuningReference referOtherTuner(@NotNull SwingWorker<Void, Void> worker, @NotNull TuningTip<TuningResult<?>> tip) throws Exception {
        // Tries tuner types in enum order, skipping the preferred one, and stops at the first
        // whose factory yields a tuner; a cancel breaks the loop and also ends in the exception
        // below.
        for (TunerType type : TunerType.values()) {
            if (type == priorTuner) {
                continue;
            }
            if (worker.isCancelled()) {
                break;
            }
            // Builds a fresh query from the connection name and SQL text rather than reusing the
            // tip's own query object.
            TuningResult<?> result = SQLTunerFactory.getTuner(type, new Query(tip.getConnName(), tip.getQuery()))
                    .map(SQLTuner::tune).orElse(null);
            if (result != null) {
                // The fallback result goes into a derived tip, and that derived tip is what
                // remoteInitialize receives and marks as tried.
                TuningTip<TuningResult<?>> newTip = tip.derive(result);
                FineLoggerFactory.getLogger().info("[SQL-TUNING]Applied {} after a failed calcite trying.", type);
                String content = remoteInitialize(newTip).getResult().get(Object::toString);
                return new SQLTuningReference(type.referType(), content, null, false);
            }
        }
        throw new NoProperTunerException("[SQL-TUNING]No other tuner can be applied");
    }

    final void showFailedPane(Throwable priorErr) {
        // Shows the preferred tuner's error, not the fallback's.
        FineLoggerFactory.getLogger().info("[SQL-TUNING]No proper tuner found for this query.");
        TunedSqlFailReasonPane failReasonPane = new TunedSqlFailReasonPane(priorErr);
        failReasonPane.showWindow();
    }
}
