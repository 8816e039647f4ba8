/*
 * Read-only helpers that ask the current workspace's tip manager for tips not yet adopted, either
 * testing whether any exist or picking the earliest one per dataset. Each method swallows any
 * exception and returns a neutral value instead: false, an empty list or null.
 */
package com.fr.nx.opt.rt.base;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.util.STAUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TuningTipsHelper {

    /**
     * 是否存在未处理的调优结果
     *
     * @param path   模板路径
     * @param dsName 数据集名称
     * @return 是否有未处理数据
     */
    public static boolean needHandle(String path, String dsName) {
        try {
            return TuningTipsManager.getInstance().get(path, dsName)
                    .stream()
                    .anyMatch(tip -> !tip.isAdopted());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 找出模板下数据集未处理的调优
     *
     * @param path 模板路径
     * @return 未处理的调优结果
     */
    public static Collection<TuningTip<TuningResult<?>>> scTips2Handle(String path) {
        try {
            Map<String, TuningTip<TuningResult<?>>> map = new HashMap<>();
            // Only this method normalizes the path with STAUtils.normalTplPath; needHandle and
            // tip2Handle match the path exactly as passed.
            TuningTipsManager.getInstance().get(STAUtils.normalTplPath(path))
                    .stream()
                    .filter(tip -> !tip.isAdopted())
                    .forEach(tip -> {
                        //每个数据集取最早生成的调优
                        map.compute(tip.getDsName(),
                                (dsName, oldTip) -> {
                                    // With <=, the earliest tip wins and a tie keeps the one seen
                                    // first; e.g. tips for dataset A at 100 and 90 leave the one
                                    // at 90.
                                    if (oldTip != null && oldTip.getTimestamp() <= tip.getTimestamp()) {
                                        return oldTip;
                                    }
                                    return tip;
                                });
                    });
            // Values view of a map local to this call, so later manager changes do not show in it.
            return map.values();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * 取数据集一条待处理的调优结果
     *
     * @param path   模板路径
     * @param dsName 数据集名称
     * @return 一条待处理的调优结果
     */
    public static TuningTip<TuningResult<?>> tip2Handle(String path, String dsName) {
        try {
            return TuningTipsManager.getInstance().get(path, dsName)
                    .stream()
                    .filter(tip -> !tip.isAdopted())
                    .min(Comparator.comparing(TuningTip::getTimestamp)).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }
}
