package com.fr.nx.opt.rt.base;

import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.db.query.TDQuery;
import com.fr.workspace.base.WorkspaceAPI;

import java.util.Collection;

/**
 * Resolved per workspace through WorkContext. TuningTipsManager.getInstance returns this
 * interface, not the concrete class.
 */
@WorkspaceAPI
public interface TuningTipsManagerProvider {

    /**
     * 添加
     * @param tip 调优建议
     */
    void add(TuningTip<TuningResult<?>> tip);

    /**
     * 删除
     * @param path 模板路径
     */
    void remove(String path);

    /**
     * 删除
     * @param path  模板路径
     * @param dsName    数据集名
     */
    void remove(String path, String dsName);

    /**
     * 删除查询对应的调优建议
     * @param query 查询
     */
    void remove(TDQuery query);

    /**
     * 获得全部
     * @return 全部调优建议
     */
    Collection<TuningTip<TuningResult<?>>> getAll();

    /**
     * 该{@link TDQuery}的调优建议是否存在
     *
     * @param query 查询
     * @return boolean
     */
    boolean exist(TDQuery query);

    /**
     * 根据{@link TDQuery}获取调优结果
     *
     * @param query 查询
     * @return 调优缓存
     */
    TuningTip<TuningResult<?>> get(TDQuery query);

    /**
     * 获取属于数据集的调优建议
     *
     * @param path   有问题的模板
     * @param dsName 数据集名称
     * @return 属于该数据集的调优建议
     */
    Collection<TuningTip<TuningResult<?>>> get(String path, String dsName);

    /**
     * 获取属于模板的调优建议
     *
     * @param path 有问题的模板
     * @return 属于该模板的调优建议
     */
    Collection<TuningTip<TuningResult<?>>> get(String path);

    /**
     * 在调优结果缓存中查询
     *
     * @param key key
     * @return 调优结果缓存
     */
    TuningTip<TuningResult<?>> find(String key);

    /**
     * 执行
     *
     * @param tuningResult 调优结果
     * @return 结果
     */
    @Deprecated
    TuningResult<?> execute(TuningResult<?> tuningResult) throws Exception;

    /**
     * 执行
     *
     * @param tip 原tip
     * @return 结果
     */
    TuningTip<TuningResult<?>> initialize(TuningTip<TuningResult<?>> tip) throws Exception;

    /**
     * 清理
     */
    void clear();

    /**
     * In TuningTipsManager, clears tips and the avatar cache, then stops the background cleanup
     * for good.
     */
    void destroy();

    /**
     * In TuningTipsManager, clears tips and the avatar cache, but the hourly cleanup keeps
     * running.
     */
    void reset();
    
}
