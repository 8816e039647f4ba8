/*
 * Lists the built-in tuners. Each constant builds its tuner for a query and supplies its icon and
 * reference type, while parse maps stored setting text back to a constant.
 */
package com.fr.nx.opt.core.tuner;

import com.fr.general.IOUtils;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.impl.calcite.CalciteTuner;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * builtin tuner types
 *
 */
public enum TunerType implements Serializable {
    CALCITE{
        @Override
        public LazySQLTuner<Query, ?> create(Query query) {
            // Each call builds a new CalciteTuner bound to the given query.
            return new CalciteTuner(query);
        }
        @Override
        public Icon icon() {
            return IOUtils.readIcon("/com/fr/nx/opt/icon/calcite.png");
        }

        @Override
        public ReferType referType() {
            return ReferType.SQL;
        }
    };

    public enum Capability {
        Advice, // 建议
        Rewrite, // 生成非语义优化SQL
        AutoRewrite, // 自动替换非语义优化SQL
        CBO, // 基于统计信息自动优化
        RBO // 基于规则自动优化
    }

    /**
     * Every constant shares this list of advice plus rule-based optimization.
     */
    public Capability[] capabilities() {
        return new Capability[]{Capability.Advice, Capability.RBO};
    }

    public abstract LazySQLTuner<Query, ?> create(Query query);

    public abstract Icon icon();

    public abstract ReferType referType() ;
    public static TunerType parse(String tunerType){
        for (TunerType type : values()) {
            if (type.name().equalsIgnoreCase(tunerType)) {
                return type;
            }
        }
        // Unknown or null text yields CALCITE instead of an error.
        return CALCITE;
    }
}
