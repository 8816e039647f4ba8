/*
 * Holds one tuning suggestion for a TDQuery: the query, a generic result, the creation time in
 * milliseconds and a key read from the query once in the constructor. It also holds mutable status
 * for adoption, tuning attempts, failure, speedup and a message. Path, dataset, SQL and connection
 * getters all read through to the query, and ownBy matches a tip against a template path and
 * optionally a dataset name. Equality and hashing use only the timestamp, query, key, result and
 * manual flag, so the status fields never affect them.
 */
package com.fr.nx.opt.rt.base;

import com.fr.general.ComparatorUtils;
import com.fr.nx.opt.rt.db.query.TDQuery;

import java.io.Serializable;
import java.util.Objects;

/**
 * 调优建议
 *
 * @param <R> 调优结果类型
 */
public class TuningTip<R> implements Serializable {
    private static final long serialVersionUID = -5363125489459787392L;

    /**
     * 建议生成时间戳
     */
    private final long timestamp;

    /**
     * 查询
     */
    private final TDQuery tdQuery;
    /**
     * 结果
     */
    private R result;
    /**
     * 调优建议的key
     */
    private final String key;
    /**
     * 是否已采纳
     */
    private volatile boolean adopted = false;

    /**
     * 是否系统自动采纳的
     */
    private volatile boolean autoAdopted = false;
    /**
     * 是否为手动调优产生的
     */
    private final boolean manual;
    /**
     * 原始耗时
     */
    private long origConsume;
    /**
     * 调优提升
     */
    private float promotion = -1;
    /**
     * 是否已调优执行
     */
    private boolean tryTuned = false;
    /**
     * 是否已调优失败
     */
    private boolean tuningFailed = false;
    /**
     * Free-text note set through setMessage; it is null until then, and derive does not carry it
     * over.
     */
    private String message;

    public TuningTip(TDQuery query) {
        this(query, null, false);
    }

    public TuningTip(TDQuery query, R result) {
        this(query, result, false);
    }

    /**
     * Every other constructor delegates here; the query must be non-null because its key is read
     * at once, while a null result is allowed, as the one-argument constructor shows.
     */
    public TuningTip(TDQuery query, R result, boolean manual) {
        this.timestamp = System.currentTimeMillis();
        this.tdQuery = query;
        this.result = result;
        this.key = tdQuery.asKey();
        this.manual = manual;
    }

    public String getPath() {
        return tdQuery.getTplPath();
    }

    public String getDsName() {
        return tdQuery.getDsName();
    }

    public String getQuery() {
        return tdQuery.getQuery();
    }

    public TDQuery getTDQuery() {
        return tdQuery;
    }

    public String getConnName() {
        return tdQuery.getConnName();
    }

    public long getOrigConsume() {
        return origConsume;
    }

    public void setOrigConsume(long origConsume) {
        this.origConsume = origConsume;
    }

    public R getResult() {
        return result;
    }

    public void setResult(R result) {
        this.result = result;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isAdopted() {
        return this.adopted;
    }

    /**
     * adopted is volatile, so a change made here is seen by other threads such as the hourly
     * cleaner, which removes only unadopted tips.
     */
    public void setAdopted(boolean adopted) {
        this.adopted = adopted;
    }

    public boolean isTryTuned() {
        return this.tryTuned;
    }

    public void setTryTuned(boolean tryTuned) {
        this.tryTuned = tryTuned;
    }

    public boolean isTuningFailed() {
        return this.tuningFailed;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Starts at -1 and stays there until setPromotion is called.
     */
    public float getPromotion() {
        return this.promotion;
    }

    public void setPromotion(float promotion) {
        this.promotion = promotion;
    }

    /**
     * 设置是否调优失败
     *
     * @param tuningFailed 是否调优失败
     */
    public void setTuningFailed(boolean tuningFailed) {
        // Any call marks the tip as attempted, so setTuningFailed(false) records a successful
        // attempt; setTryTuned can mark an attempt without touching the failure flag.
        this.tryTuned = true;
        this.tuningFailed = tuningFailed;
    }


    public boolean isAutoAdopted() {
        return this.autoAdopted;
    }

    public void setAutoAdopted(boolean autoAdopted) {
        this.autoAdopted = autoAdopted;
    }

    public boolean isManual() {
        return manual;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 是否被报表模板拥有
     *
     * @param path 模板路径
     * @return boolean
     */
    public boolean ownBy(String path) {
        return ComparatorUtils.equals(getPath(), path);
    }

    /**
     * 是否被报表模板的数据连接拥有
     *
     * @param path   模板路径
     * @param dsName 数据集名称
     * @return boolean
     */
    public boolean ownBy(String path, String dsName) {
        // The dataset name counts only after the path matches, so the same dataset name under
        // another template does not match.
        return ownBy(path) && ComparatorUtils.equals(getDsName(), dsName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TuningTip)) {
            return false;
        }
        TuningTip<?> that = (TuningTip<?>) o;
        // Two tips for the same query created in different milliseconds are unequal; the result is
        // compared too, so setResult on a tip held in a hash-based collection changes its hash.
        return getTimestamp() == that.getTimestamp() &&
                isManual() == that.isManual() &&
                getTDQuery().equals(that.getTDQuery()) &&
                getKey().equals(that.getKey()) &&
                Objects.equals(getResult(), that.getResult());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTimestamp(), getTDQuery(), getKey(), getResult(), isManual());
    }

    /**
     * 复制其他
     *
     * @param result 建议
     * @param <T>    T
     * @return 新建议
     */
    public <T> TuningTip<T> derive(final T result) {
        // The new tip gets a new timestamp and default status (not adopted, not tried, promotion
        // -1, zero original time, no message); only the query and manual flag are kept.
        return new TuningTip<>(this.tdQuery, result, this.isManual());
    }
}
