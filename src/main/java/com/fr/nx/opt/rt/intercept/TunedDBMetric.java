/*
 * Wraps an existing DBMetric, forwards most measurements to it, and runs one asynchronous
 * classification of the query once every tracked element has been set. The classification sends
 * SQL that ran in tuned form to the slow-SQL statistics, reports untuned slow SQL to
 * MetricHandlers, and counts the rest as ordinary SQL. Each setter records its element in a
 * Completeness tracker. The setter that completes the set triggers submission to a shared
 * single-thread executor, which restores the caller's session namespace before running.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.measure.metric.DBMetric;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;
import com.fr.plugin.context.PluginContexts;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class TunedDBMetric extends DefaultDBMetric {

    private static final long SLOW_SQL_TIME = 2000L;
    private static final long SLOW_RESULT_DATA_SIZE = 10000L;

    private DBMetric originalMetric;
    private String path;
    private boolean useTunedSql;
    private String sql;

    private final transient Completeness completeness = new Completeness(this) {
        @Override
        void detect(TunedDBMetric metric) {
            long sqlTime = metric.getSqlTime();
            // Tuned SQL is never passed to MetricHandlers, so a tuned query is not queued for
            // tuning again even when it is slow.
            if (metric.isUseTunedSql()) {
                // 使用优化sql的不缓存慢sql，单独记录
                AutoTuningStatistics.markSlowSql(sqlTime);
            } else if (metric.isSlowSQL()) {
                AutoTuningStatistics.markSlowSql(sqlTime);
                MetricHandlers.handle(metric);
            } else {
                AutoTuningStatistics.markSql(sqlTime);
            }
        }
    };

    public TunedDBMetric(DBMetric originalMetric) {
        this.originalMetric = originalMetric;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUseTunedSql() {
        return useTunedSql;
    }

    public void setUseTunedSql(boolean useTunedSql) {
        this.useTunedSql = useTunedSql;
    }

    public String getSql() {
        return sql;
    }

    /**
     * The original metric is updated by reflection, and a ReflectException is ignored so the
     * element is still marked set.
     */
    public void setSql(String sql) {
        this.sql = sql;
        try {
            Reflect.on(originalMetric).call("setSql", sql);
        } catch (ReflectException ignored){

        }
        completeness.markSet(Ele.Sql);
    }

    @Override
    public void setRowCount(long rowCount) {
        // Row and column counts are kept only in this wrapper and are not forwarded to the
        // original metric.
        super.setRowCount(rowCount);
        completeness.markSet(Ele.RowCount);
    }

    @Override
    public void setColumnCount(long columnCount) {
        super.setColumnCount(columnCount);
        completeness.markSet(Ele.ColumnCount);
    }

    @Override
    public void setCursorTime(long cursorTime) {
        super.setCursorTime(cursorTime);
        originalMetric.setCursorTime(cursorTime);
        completeness.markSet(Ele.CursorTime);
    }

    @Override
    public void setQueryTime(long queryTime) {
        super.setQueryTime(queryTime);
        originalMetric.setQueryTime(queryTime);
        completeness.markSet(Ele.QueryTime);
    }

    @Override
    public void setDsName(String dsName) {
        super.setDsName(dsName);
        originalMetric.setDsName(dsName);
        completeness.markSet(Ele.DsName);
    }

    @Override
    public void setConnectionName(String connName) {
        super.setConnectionName(connName);
        originalMetric.setConnectionName(connName);
        completeness.markSet(Ele.ConnName);
    }

    /**
     * Size is rows times columns. For example, 3000 ms with 100 rows and 50 columns gives 5000
     * cells, which is slow. 200 rows and 50 columns gives 10000 cells, which is not slow, because
     * the bound is strict.
     */
    public boolean isSlowSQL() {
        long sqlTime = this.getSqlTime();
        long size = this.getRowCount() * this.getColumnCount();
        return sqlTime > SLOW_SQL_TIME && size < SLOW_RESULT_DATA_SIZE;
    }

    private enum Ele {
        ConnName, DsName, Sql, CursorTime, QueryTime, RowCount, ColumnCount
    }

    /**
     * Starts with all seven elements outstanding; markSet removes one per call, and repeating a
     * call for the same element changes nothing.
     */
    private static abstract class Completeness implements Runnable {

        static volatile ExecutorService completenessDetector;
        private final TunedDBMetric target;
        private final Set<Ele> eles = new HashSet<>();
        private volatile boolean detected;

        /**
         * Created lazily with double-checked locking on the class, and the volatile field lets
         * other threads see the executor once it is assigned. All metrics share this one worker
         * thread, so detections run one after another.
         */
        static ExecutorService getCompletenessDetector() {
            if (completenessDetector == null) {
                synchronized (Completeness.class) {
                    if (completenessDetector == null) {
                        completenessDetector = PluginContexts.currentContext()
                                .newSingleThreadExecutor(new NamedThreadFactory("TunedDBMetricCompletenessDetector"));
                    }
                }
            }
            return completenessDetector;
        }

        public Completeness(TunedDBMetric target) {
            this.target = target;
            this.eles.addAll(Arrays.asList(Ele.values()));
        }

        abstract void detect(TunedDBMetric metric);

        public void markSet(Ele ele) {
            this.eles.remove(ele);
            this.checkCompleteness();
        }

        private void checkCompleteness() {
            // detected is set when the detection is submitted, so a setter called again before
            // run() has finished submits no second one.
            if (this.completed() && !this.detected) {
                synchronized (this) {
                    if (this.completed() && !this.detected) {
                        this.detected = true;
                        this.asyncDetect();
                    }
                }
            }
        }

        private void asyncDetect() {
            // The namespace is read on the calling thread and set on the worker, then cleared in
            // finally so it does not leak into the next detection on the shared thread.
            NameSpace savedSessionNameSpace = Calculator.getSavedSessionNameSpace();
            getCompletenessDetector().submit(() -> {
                try {
                    Calculator.putThreadSavedNameSpace(savedSessionNameSpace);
                    this.run();
                } finally {
                    Calculator.putThreadSavedNameSpace(null);
                }
            });
        }

        public boolean completed() {
            return this.eles.size() == 0;
        }

        /**
         * detected is already set when this runs, so a detect that throws is not run again.
         */
        public final void run() {
            this.detect(target);
            this.detected = true;
        }
    }
}
