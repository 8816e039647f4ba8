/*
 * Runs sql tuning checks in the background. submit resolves a tip's tuning result, loads the
 * DBTableData it names from its cpt or frm template, and reduces it to a PreparedQuery; unless
 * that query should yield, it queues a task on a one-thread pool. Each task takes the query's
 * striped lock, rechecks yielding, waits for the rate limiter and runs the tip's result. It then
 * either blocks the query in TDAvatarQueryManager, on failure or low promotion, or tunes the
 * prepared query with Calcite and stores the result as an AvatarQuery. start and stop gate submit
 * through acceptTask and create or tear down the pool, while the counters, error tallies and pool
 * figures report progress.
 */
package com.fr.nx.opt.rt.avatar;

import com.fr.base.extension.FileExtension;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.TableDataSource;
import com.fr.data.api.TableDataAssist;
import com.fr.data.impl.DBTableData;
import com.fr.form.main.FormIO;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.SQLTuner;
import com.fr.nx.opt.core.tuner.SQLTunerFactory;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.exception.NoProperTunerException;
import com.fr.nx.opt.exception.UnexpectedPromotionException;
import com.fr.nx.opt.impl.AvatarSQLProvider;
import com.fr.nx.opt.impl.calcite.error.ErrorCategories;
import com.fr.nx.opt.impl.calcite.error.ErrorCategory;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.db.DollarUtils;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;
import com.fr.nx.opt.util.STAUtils;
import com.fr.third.guava.util.concurrent.RateLimiter;
import com.fr.third.guava.util.concurrent.Striped;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

/**
 * 自动进行sql优化检测的服务
 *
 */
public class SQLAutomaticTuningService {

    /**
     * With one thread the limiter rate is 1 / (20 * 1) = 0.05 permits per second, so tasks pass
     * the limiter at most about once every 20 seconds.
     */
    private static final double TASK_LIMIT_RATE_SECONDS = 20D;
    private static final int AUTOMATIC_TUNING_THREAD_COUNT = 1;
    /**
     * Capacity of the pool's LinkedBlockingQueue: at most 1000 tasks can wait behind the running
     * one.
     */
    private static final int AUTOMATIC_TUNING_TASK_QUEUEING = 1000;
    /**
     * Caps the reviewed map at 100 entries, and also serves as ager's seed and as the bound of its
     * draws.
     */
    private static final int REVIEW_CAPACITY = 100;

    /** 开启服务标识 */
    private final AtomicBoolean acceptTask = new AtomicBoolean(false);
    /** 限流器 */
    private final RateLimiter limiter = RateLimiter.create(
            1 / (TASK_LIMIT_RATE_SECONDS * AUTOMATIC_TUNING_THREAD_COUNT)
    );
    /** 部分锁 */
    private final Striped<Lock> locks = Striped.lock(AUTOMATIC_TUNING_THREAD_COUNT);
    /** 实际执行sql优化检测任务数 */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    /** 成功执行sql优化检测任务数 */
    private final AtomicInteger adoptedCount = new AtomicInteger(0);
    /** 记录sql优化过程中出错的细节 */
    private final Map<ErrorCategory, AtomicInteger> errors = new ConcurrentHashMap<>();
    /** 进行过优化检测的sql */
    private final Map<PreparedQuery, Long> reviewed = new LinkedHashMap<PreparedQuery, Long>() {
        // The map keeps insertion order, so each put that grows it past 100 entries evicts the
        // earliest-inserted query; only the latest 100 review times are kept.
        @Override
        protected boolean removeEldestEntry(Map.Entry<PreparedQuery, Long> eldest) {
            return size() > REVIEW_CAPACITY;
        }
    };
    /** 老化机制 */
    private final Random ager = new Random(REVIEW_CAPACITY);

    /** 用于执行任务的线程池 */
    private ThreadPoolExecutor pool;

    /**
     * Package-private; other callers use getInstance, whose holder class creates the single
     * instance on first access.
     */
    SQLAutomaticTuningService() {
    }

    public static SQLAutomaticTuningService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * getAndSet makes repeated start calls no-ops while running, and the pool is created only on
     * the transition to accepting.
     */
    public synchronized void start() {
        if (!acceptTask.getAndSet(true)) {
            checkPool();
            FineLoggerFactory.getLogger().info("[SQL-TUNING][AUTO]SQLAutomaticTuningService started.");
        }
    }

    /**
     * 通过hash后查找部分锁，相同键值的sql复用同一把锁
     *
     * @param preparedQuery 键值
     * @return Lock
     */
    private Lock acquireLock(PreparedQuery preparedQuery) {
        // Striped.lock(1) has a single stripe, so every query gets the same lock.
        return locks.get(preparedQuery);
    }

    public int getRealExecutedCount() {
        return runningCount.get();
    }

    public int getSuccessExecutedCount() {
        return adoptedCount.get();
    }

    /**
     * Copies the current tallies into a fresh map, so callers get a snapshot that later errors do
     * not change.
     */
    public Map<ErrorCategory, Integer> getErrorDetails() {
        Map<ErrorCategory, Integer> dto = new HashMap<>();
        errors.forEach((error, integer) -> dto.put(error, integer.intValue()));
        return Collections.unmodifiableMap(dto);
    }

    public long taskCount() {
        return getWaitingTaskCount() + getRunningTaskCount();
    }

    /**
     * Before start and after stop the pool is null, and these pool figures report 0.
     */
    public long getWaitingTaskCount() {
        if (pool != null) {
            return pool.getQueue().size();
        }
        return 0L;
    }

    public long getRunningTaskCount() {
        if (pool != null) {
            return pool.getActiveCount();
        }
        return 0L;
    }

    public long getCompletedTaskCount() {
        if (pool != null) {
            return pool.getCompletedTaskCount();
        }
        return 0L;
    }

    public void clearWaitingTasks() {
        if (pool != null) {
            // 清除任务队列，不管是否开启了服务都要能清除
            pool.getQueue().clear();
        }
    }

    private void checkPool() {
        if (pool == null || pool.isShutdown()) {
            pool = new ThreadPoolExecutor(AUTOMATIC_TUNING_THREAD_COUNT, AUTOMATIC_TUNING_THREAD_COUNT,
                    60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(AUTOMATIC_TUNING_TASK_QUEUEING),
                    new NamedThreadFactory("SQLAutomaticTuningService")
            );
        }
    }

    /**
     * Returns null for a null table, or when DollarUtils.quenching throws after the exception is
     * logged; shouldYield treats null as a reason to yield.
     */
    private PreparedQuery prepare(DBTableData tableData) {
        if (tableData != null) {
            try {
                return DollarUtils.quenching(tableData);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * runningCount grows in finally, so it counts every attempt, while adoptedCount grows only
     * when execute returns. For example, 10 attempts of which 3 throw give counts of 10 and 7.
     */
    private AvatarSQLProvider getTunedSQL(TuningTip<TuningResult<?>> tip) throws Exception {
        try {
            AvatarSQLProvider provider = execute(tip);
            adoptedCount.getAndIncrement();
            tip.setPromotion(provider.efficient());
            return provider;
        } finally {
            runningCount.getAndIncrement();
        }
    }

    /**
     * tryTuned is set only after the tip's result produced a provider, and tuningFailed is cleared
     * only if efficient() also completed. On any exception the tip gets the failure flag and a
     * message, and the exception propagates to getTunedSQL.
     */
    private AvatarSQLProvider execute(TuningTip<TuningResult<?>> tip) throws Exception {
        try {
            AvatarSQLProvider tunedSQL = tryTuning(tip);
            tip.setTryTuned(true);
            AvatarSQLProvider tried = tryRunning(tunedSQL);
            tip.setTuningFailed(false);
            return tried;
        } catch (Exception e) {
            tip.setTuningFailed(true);
            tip.setMessage(STAUtils.exceptionMessage(e, 100));
            throw e;
        }
    }

    private AvatarSQLProvider tryTuning(@NotNull TuningTip<TuningResult<?>> tip) throws Exception {
        // validateResult admits only Calcite results. If the result's value is not an
        // AvatarSQLProvider, the cast throws ClassCastException, which execute records as a
        // failure.
        return (AvatarSQLProvider) tip.getResult().get();
    }

    private AvatarSQLProvider tryRunning(@NotNull AvatarSQLProvider tuned) throws Exception {
        // Calling efficient() here makes any exception it throws surface inside execute, where the
        // tip is marked as failed. The returned value is discarded and read again by the callers.
        tuned.efficient();
        return tuned;
    }

    /**
     * Does nothing while the service is stopped. The tip is dropped early when it ends up without
     * a Calcite result, when its template or table cannot be loaded as DBTableData, or when its
     * prepared query should yield.
     */
    public void submit(TuningTip<TuningResult<?>> tip) {
        if (acceptTask.get()) {
            if (!validateResult(tip)) {
                return;
            }
            DBTableData tableData = getTableData(tip);
            if (tableData == null) {
                return;
            }
            PreparedQuery preparedQuery = prepare(tableData);
            if (shouldYield(preparedQuery)) {
                return;
            }
            pool.submit(() -> {
                Lock lock = acquireLock(preparedQuery);
                try {
                    lock.lock();
                    // The check repeats under the lock because an earlier queued task for an equal
                    // query may have blocked or stored that query while this one waited.
                    if (shouldYield(preparedQuery)) {
                        return;
                    }
                    // Blocks the single pool thread, still holding the lock, until the limiter
                    // grants a permit.
                    limiter.acquire();

                    final AvatarSQLProvider tunedSQL;
                    try {
                        tunedSQL = getTunedSQL(tip);
                    } catch (Exception e) {
                        // A failure is reported with promotion -1 and the exception. It is counted
                        // under the category that ErrorCategories.search derives from the cause
                        // message, and the prepared query is blocked with a failed record.
                        AutoTuningStatistics.recordMetricPoint(tip.getPath(), tip.getDsName(), -1F, e);

                        ErrorCategory category = ErrorCategories.search(STAUtils.findCauseMessage(e));
                        errors.computeIfAbsent(category, c -> new AtomicInteger()).getAndIncrement();
                        // 出现异常，就标记为不可处理
                        TDAvatarQueryManager.getInstance().block(preparedQuery, TunedQuery.fail(tip.getTDQuery(), e));
                        return;
                    }

                    final float promotion = tunedSQL.efficient();
                    TunedQuery tunedQuery = TunedQuery.success(tip.getTDQuery(), tunedSQL);
                    // 如果性能提升小于预期值，则暂时记录
                    if (promotion < SQLTunerConfig.getInstance().getEfficientThreshold()) {
                        TDAvatarQueryManager.getInstance().block(preparedQuery, tunedQuery);
                        AutoTuningStatistics.recordMetricPoint(tip.getPath(), tip.getDsName(), -1F,
                                new UnexpectedPromotionException());
                        return;
                    } else {
                        AutoTuningStatistics.recordMetricPoint(tip.getPath(), tip.getDsName(), promotion, null);
                    }
                    tryGeneralTuning(preparedQuery, tunedQuery);
                } catch (Exception e) {
                    // Any other exception in the task is only logged; the finally releases the
                    // lock on every exit, including the early returns.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    lock.unlock();
                }
            });
        }
    }

    /**
     * Tunes the prepared query itself with Calcite. When a tuner exists and its result yields a
     * provider, the entry for the prepared query is replaced by an AvatarQuery that combines the
     * original tuned query, the prepared query and a success record built on the new provider.
     * With no tuner nothing is stored, and a failure in result.get() is only logged.
     */
    private void tryGeneralTuning(PreparedQuery preparedQuery, TunedQuery tunedQuery) {
        // 泛化tip
        TuningResult<?> result = SQLTunerFactory.getTuner(TunerType.CALCITE, preparedQuery)
                .map(SQLTuner::tune)
                .orElse(null);
        if (result != null) {
            try {
                AvatarSQLProvider avatarSQL = (AvatarSQLProvider) result.get();
                AvatarQuery avatarQuery = new AvatarQuery(
                        tunedQuery, preparedQuery, TunedQuery.success(tunedQuery, avatarSQL)
                );
                FineLoggerFactory.getLogger().info("[SQL-TUNING][AUTO]DBTableData is tuned.");
                TDAvatarQueryManager.getInstance().remove(preparedQuery);
                TDAvatarQueryManager.getInstance().put(preparedQuery, avatarQuery);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * A tip without a result is tuned with the configured tuner type, and a missing tuner raises
     * NoProperTunerException. Any throwable is only reported as a metric point with the tip's
     * original consume time. The tip passes only when it ends with a result whose tuner type is
     * CALCITE, so results from other tuners are never queued.
     */
    private boolean validateResult(TuningTip<TuningResult<?>> tip) {
        if (tip.getResult() == null) {
            try {
                tip.setResult(SQLTunerFactory.getTuner(SQLTunerConfig.getInstance().getTunerType(), tip.getTDQuery())
                        .map(SQLTuner::tune)
                        .orElseThrow(NoProperTunerException::new));
            } catch (Throwable throwable) {
                AutoTuningStatistics.recordMetricPoint(tip.getPath(), tip.getDsName(), tip.getOrigConsume(), throwable);
            }
        }
        return tip.getResult() != null && tip.getResult().tunerType() == TunerType.CALCITE;
    }

    private boolean shouldYield(PreparedQuery preparedQuery) {
        if (preparedQuery == null) {
            return true;
        }
        boolean shouldYield = false;
        // 是否已被阻止或已采纳
        boolean known = false;

        // A blocked query becomes a review candidate only when its blocked record reports
        // isTunable(). An adopted query always does, overriding the blocked answer.
        if (TDAvatarQueryManager.getInstance().isBlocked(preparedQuery)) {
            shouldYield = TDAvatarQueryManager.getInstance().getBlocked(preparedQuery).isTunable();
            known = true;
            FineLoggerFactory.getLogger().debug("[SQL-TUNING][AUTO]Already blocked.");
        }
        if (TDAvatarQueryManager.getInstance().exist(preparedQuery)) {
            shouldYield = true;
            known = true;
            FineLoggerFactory.getLogger().debug("[SQL-TUNING][AUTO]Already adopted.");
        }

        // Returns false for a key that is neither blocked nor adopted. For a known key it returns
        // the opposite of shouldReview's answer when the key is adopted or its blocked record is
        // tunable, and true otherwise.
        return known && !(shouldYield && shouldReview(preparedQuery));
    }

    private boolean shouldReview(PreparedQuery preparedQuery) {
        boolean reviewedRecently = false;
        // The reviewed map's monitor guards the check and the put, since LinkedHashMap is not
        // thread-safe and both submit callers and the pool thread reach this point.
        synchronized (reviewed) {
            if (reviewed.containsKey(preparedQuery)) {
                // Seven days is 604,800,000 ms; a stored time younger than that counts as a recent
                // review.
                reviewedRecently = System.currentTimeMillis() - reviewed.get(preparedQuery) < TimeUnit.DAYS.toMillis(7);
            }
            // 七天内未复查过的，按1%的概率抽样复查
            if (!reviewedRecently && ager.nextInt(REVIEW_CAPACITY) == 45) {
                reviewed.put(preparedQuery, System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    private DBTableData getTableData(TuningTip<? extends TuningResult<?>> tip) {
        try {
            TableDataSource source = getSource(tip.getPath());
            if (source == null) {
                return null;
            }
            // A table that is not a DBTableData fails the cast; the ClassCastException is caught
            // below and logged, and null is returned, as for a missing source or table.
            DBTableData tableData = (DBTableData) TableDataAssist.getTableData(source, tip.getDsName());
            if (tableData == null) {
                return null;
            }
            return tableData;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Only cpt templates and frm forms are read; any other path gives null, which makes submit
     * drop the tip.
     */
    private TableDataSource getSource(String path) throws Exception {
        if (FileExtension.CPT.matchExtension(path)) {
            return TemplateWorkBookIO.readTemplateWorkBook(path);
        } else if (FileExtension.FRM.matchExtension(path)) {
            return FormIO.readForm(path);
        }
        return null;
    }

    /**
     * Stopping clears TDAvatarQueryManager's entries, interrupts the running task and discards
     * queued ones through shutdownNow, and drops the pool so that start builds a new one. A second
     * stop does nothing.
     */
    public synchronized void stop() {
        if (acceptTask.getAndSet(false)) {
            TDAvatarQueryManager.getInstance().clear();
            if (pool != null) {
                pool.shutdownNow();
                pool = null;
            }
            FineLoggerFactory.getLogger().info("[SQL-TUNING][AUTO]SQLAutomaticTuningService stopped.");
        }
    }

    private static final class InstanceHolder {

        static final SQLAutomaticTuningService instance = new SQLAutomaticTuningService();
    }
}
