/*
 * Defines the sql-tuning metric points as enum constants, each with a description and a short
 * title, and reports one point per submit call. submit builds a FocusPoint from the constant's id,
 * description and title, adds the caller's text and body, and hands it to the registry returned by
 * MetricRegistry.getMetric().
 */
package com.fr.nx.opt.metric;

import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;

import java.util.Date;
import java.util.function.Supplier;

/**
 * sql优化相关埋点
 *
 */
public enum SQLTuningMetrics {
    F6010 {
        @Override
        String description() {
            return "记录访问sql优化建议页面的情况";
        }

        @Override
        String title() {
            return "sql优化建议";
        }
    },
    F6020 {
        @Override
        String description() {
            return "记录客户触发sql优化检测的情况";
        }

        // F6020, F6021 and F6022 report an empty title; only F6010 carries a short title.
        @Override
        String title() {
            return "";
        }
    },
    F6021 {
        @Override
        String description() {
            return "记录自动优化开启情况";
        }

        @Override
        String title() {
            return "";
        }
    },
    F6022 {
        @Override
        String description() {
            return "记录抽样进行sql优化检测的结果";
        }

        @Override
        String title() {
            return "";
        }
    };

    /**
     * 点位id
     *
     * @return String
     */
    String id() {
        // The id is the constant name with an "FR-" prefix, so F6010 reports as "FR-F6010".
        return "FR-" + name();
    }

    /**
     * 点位描述
     *
     * @return String
     */
    abstract String description();

    /**
     * 点位标题（短标题，缺省为空字符串）
     *
     * @return String
     */
    abstract String title();

    /**
     * 点位上报
     *
     * @param text 文本
     * @param body 正文
     */
    public final void submit(String text, Supplier<Object> body) {
        // Every point is created with Original.PLUGIN as its origin and stamped with the time of
        // this call.
        FocusPoint metric = FocusPoint.create(id(), description(), Original.PLUGIN);
        metric.setTime(new Date());
        metric.setTitle(title());
        metric.setText(text);
        // The supplier is called here, once per submit, so the body is built at report time rather
        // than by the caller.
        metric.setBodyObject(body.get());
        MetricRegistry.getMetric().submit(metric);
    }
}
