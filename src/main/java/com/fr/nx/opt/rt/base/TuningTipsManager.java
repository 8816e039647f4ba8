/*
 * Per-workspace cache of tuning tips, one per query key from TDQuery.asKey(), where add overwrites
 * any tip already under that key. Lookups by query or key read the map directly, while lookups by
 * template path and dataset scan every tip and copy the matches into a new set. The constructor
 * starts a single-thread scheduler that runs this object's run method hourly. Each run clears the
 * avatar query cache and, above a size limit, prunes old unadopted tips. destroy clears everything
 * and stops that scheduler, while clear and reset leave it running.
 */
package com.fr.nx.opt.rt.base;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.avatar.AvatarQueryManager;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.plugin.context.PluginContexts;
import com.fr.workspace.WorkContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class TuningTipsManager implements TuningTipsManagerProvider, Runnable, Serializable {
    private static final long serialVersionUID = -4135320007207466693L;
    /**
     * 调优建议缓存数量上限, 超过时清理
     */
    private static final int LIMIT_SIZE = 100000;
    /**
     * 调优建议缓存
     */
    private final Map<String, TuningTip<TuningResult<?>>> tipMap = new ConcurrentHashMap<>();

    /**
     * 清理服务
     */
    private final ScheduledExecutorService cleanerService;

    /**
     * Returns whatever provider the current WorkContext has registered for
     * TuningTipsManagerProvider, which need not be an instance of this class.
     */
    public static TuningTipsManagerProvider getInstance() {
        return WorkContext.getCurrent().get(TuningTipsManagerProvider.class);
    }

    public TuningTipsManager() {
        this.cleanerService = PluginContexts.currentContext().newSingleThreadScheduledExecutor(new NamedThreadFactory("TuningTipsManagerCleaner"));
        // The first run comes one hour after construction, then one every hour.
        this.cleanerService.scheduleAtFixedRate(this, 1, 1, TimeUnit.HOURS);
    }

    @Override
    public void add(TuningTip<TuningResult<?>> tip) {
        // Replaces an earlier tip with the same key, so repeated slow runs of one query keep only
        // the newest tip.
        tipMap.put(tip.getKey(), tip);
    }
    
    /**
     * 删除在指定的模板内的调优结果
     * 
     * @param path 模板路径
     */
    @Override
    public void remove(String path) {
        tipMap.entrySet().removeIf(entry -> entry.getValue().ownBy(path));
    }

    @Override
    public void remove(String path, String dsName) {
        tipMap.entrySet().removeIf(entry -> entry.getValue().ownBy(path, dsName));
    }

    @Override
    public void remove(TDQuery query) {
        tipMap.remove(query.asKey());
    }
    
    /**
     * 获取所有的优化建议
     */
    @Override
    public Collection<TuningTip<TuningResult<?>>> getAll() {
        // A live view of the map, unlike the path lookups below: tips added or removed later show
        // up in it.
        return tipMap.values();
    }

    /**
     * 清理所有的及缓存
     */
    @Override
    public void clear() {
        tipMap.clear();
        AvatarQueryManager.getInstance().clear();
    }

    /**
     * 该{@link TDQuery}的调优建议是否存在
     * 
     * @param query 查询
     * @return boolean
     */
    @Override
    public boolean exist(TDQuery query) {
        return get(query) != null;
    }
    
    /**
     * 根据{@link TDQuery}获取调优结果
     * 
     * @param query 查询
     * @return 调优缓存
     */
    @Override
    public TuningTip<TuningResult<?>> get(TDQuery query) {
        return tipMap.get(query.asKey());
    }

    /**
     * 获取属于数据集的调优建议
     *
     * @param path   有问题的模板
     * @param dsName 数据集名称
     * @return 属于该数据集的调优建议
     */
    @Override
    public Collection<TuningTip<TuningResult<?>>> get(String path, String dsName) {
        return tipMap.values().stream().filter(tip -> tip.ownBy(path, dsName)).collect(Collectors.toSet());
    }

    /**
     * 获取属于模板的调优建议
     *
     * @param path 有问题的模板
     * @return 属于该模板的调优建议
     */
    @Override
    public Collection<TuningTip<TuningResult<?>>> get(String path) {
        return tipMap.values().stream().filter(tip -> tip.ownBy(path)).collect(Collectors.toSet());
    }

    /**
     * 在调优结果缓存中查询
     *
     * @param key key
     * @return 调优结果缓存
     */
    @Override
    public TuningTip<TuningResult<?>> find(String key) {
        return tipMap.get(key);
    }
    
    @Override
    public TuningResult<?> execute(TuningResult<?> tuningResult) throws Exception {
        tuningResult.get();
        return tuningResult;
    }
    
    @Override
    public TuningTip<TuningResult<?>> initialize(TuningTip<TuningResult<?>> tip) throws Exception {
        // Calls get() on the tip's result only for its effect and returns the same tip; a tip
        // built without a result throws NullPointerException here.
        tip.getResult().get();
        return tip;
    }
    
    @Override
    public void run() {
        AvatarQueryManager.getInstance().clear();
        try {
            // Only unadopted tips older than the cutoff are removed; adopted tips always stay.
            // Each pass moves the cutoff one hour later, so newer tips go too.
            long now = System.currentTimeMillis();
            long deadline = now - TimeUnit.DAYS.toMillis(1);
            // The size is checked before each pass, so nothing is removed at or under 100000 tips,
            // and pruning stops as soon as the count drops to that limit.
            while (tipMap.size() > LIMIT_SIZE) {
                final long limit = deadline;
                tipMap.entrySet().removeIf(e -> !e.getValue().isAdopted() && e.getValue().getTimestamp() < limit);
                // Stops once the cutoff passes the time this cleanup began, after at most 25 passes.
                if ((deadline += TimeUnit.HOURS.toMillis(1)) > now) {
                    break;
                }
            }
        } catch (Throwable t) {
            // Catching Throwable keeps the fixed-rate schedule going, since an exception escaping
            // run would cancel all later runs.
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
        }
    }
    
    
    @Override
    public void destroy() {
        clear();
        // shutdownNow interrupts a cleanup in progress, and this instance gets no further hourly
        // pruning.
        cleanerService.shutdownNow();
    }
    
    @Override
    public void reset() {
        clear();
        AvatarQueryManager.getInstance().clear();
    }
    
}
