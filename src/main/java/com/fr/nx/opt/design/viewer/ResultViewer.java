/*
 * Declares how a tuning tip's result is shown; the one-argument form shows it over the designer's
 * main frame.
 */
package com.fr.nx.opt.design.viewer;

import com.fr.design.mainframe.DesignerContext;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * {@link TuningTip}对应的结果界面展示。
 *
 * @param <T> 优化器返回的数据类型。
 */
public interface ResultViewer<T extends TuningResult<?>> {
    default void view(@NotNull TuningTip<T> tip) throws Exception {
        view(DesignerContext.getDesignerFrame(), tip);
    }

    void view(@NotNull Component c, @NotNull TuningTip<T> tip) throws Exception;
}
