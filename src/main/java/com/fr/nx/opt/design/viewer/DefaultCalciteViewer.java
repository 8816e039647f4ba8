/*
 * Runs the Calcite tuning of a tip on a SwingWorker thread under a cancellable progress bar. It
 * then shows a pane with the rewritten SQL and its cost estimate, or a pane with the error if
 * tuning fails. ResultViewHelper registers it as the viewer for Calcite results, and view returns
 * as soon as the worker has started.
 */
package com.fr.nx.opt.design.viewer;

import com.fr.design.gui.iprogressbar.AutoProgressBar;
import com.fr.design.i18n.Toolkit;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.core.tuner.ReferType;
import com.fr.nx.opt.design.ui.refer.SQLTuningReference;
import com.fr.nx.opt.design.ui.refer.TunedSqlReferPane;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.exec.Calcite;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.awt.Component;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

public class DefaultCalciteViewer implements ResultViewer<Calcite> {
    /**
     * Localized words filled into EFFECT_ESTIMATE_TIPS, chosen by the sign of the estimated
     * efficiency.
     */
    static final String REDUCE = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Effect_Reduce");

    static final String INCREASE = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Effect_Increase");

    static final String EFFECT_ESTIMATE_TIPS = Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Effect_Estimate_Tip_Detail");

    @Override
    public void view(@NotNull Component component, @NotNull TuningTip<Calcite> tip) throws Exception {
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            AutoProgressBar progressBar;

            @Override
            protected Void doInBackground() throws Exception {
                // Cancelling from the bar closes it and cancels the worker with interruption, so
                // the isCancelled checks below keep any pane from opening.
                progressBar = new AutoProgressBar(component, Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning"), Toolkit.i18nText("Fine-Plugin-Engine_SQL_Tuning_Fetching"), 0, 100) {
                    @Override
                    public void doMonitorCanceled() {
                        progressBar.close();
                        cancel(true);
                    }
                };

                try {
                    progressBar.start();

                    // Blocks this worker thread until the tuning manager's result is ready; the
                    // cast assumes the result is a CostEntity.
                    CostEntity entity = ((CostEntity) TuningTipsManager.getInstance().execute(tip.getResult()).get());
                    // Set before the cancel check, so a cancelled run still counts as tried; a
                    // failed execute skips this line and sets the failure flag instead.
                    tip.setTryTuned(true);
                    if (isCancelled()) {
                        return null;
                    }
                    // A positive efficiency picks REDUCE, and zero or a negative value picks
                    // INCREASE, while only the magnitude is shown: 0.25 and -0.25 both pass 0.25
                    // to percentage, followed by the former and present costs.
                    String currentDetail = StringUtils.messageFormat(EFFECT_ESTIMATE_TIPS, entity.efficient() > 0 ? REDUCE : INCREASE,
                            STAUtils.percentage(Math.abs(entity.efficient())), entity.formerCost(),
                            entity.presentCost());
                    progressBar.close();
                    SQLTuningReference tuningReference = new SQLTuningReference(ReferType.SQL, entity.getOptSql(),
                            currentDetail, false);
                    TunedSqlReferPane referPane = new TunedSqlReferPane(tip.getQuery(), tuningReference, tip.isAdopted());
                    referPane.showWindow();

                } catch (Exception e) {
                    // A failure that follows a cancel, such as an interrupted wait, is dropped
                    // without logging or showing any pane.
                    if (isCancelled()) {
                        return null;
                    }
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    tip.setTuningFailed(true);
                    progressBar.close();
                    TunedSqlReferPane fallbackPane = new TunedSqlReferPane(tip.getQuery(),
                            new SQLTuningReference(ReferType.LOG, STAUtils.exceptionMessage(e), STAUtils.findCauseMessage(e), false), false);
                    fallbackPane.showWindow();
                }

                return null;
            }
        };
        worker.execute();
    }
}
