package com.fr.intelli.record;

import com.fr.log.FineLoggerFactory;

/** Stand-in for the host's class: takes recorded points; this host writes them to the log. */
public class MetricRegistry {

    public static MetricRegistry getMetric() {
        return Holder.INSTANCE;
    }

    public void submit(FocusPoint point) {
        FineLoggerFactory.getLogger().info("[METRIC]{}", point);
    }

    private static final class Holder {
        static final MetricRegistry INSTANCE = new MetricRegistry();
    }
}
