/*
 * Caches the rewritten query text for each TDQuery, taken from the tip that TuningTipsManager
 * holds for it. Entries are filled lazily on the first lookup, and can be removed by query, by
 * template path and data source name, or all at once.
 */
package com.fr.nx.opt.rt.avatar;

import com.fr.general.ComparatorUtils;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.nx.opt.rt.db.query.TDQuery;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行时根据现有的优化记录初始化缓存信息
 *
 */
public class AvatarQueryManager {

    /** SQL分身 */
    private final Map<TDQuery, String> avatarQueries = new ConcurrentHashMap<>();

    public static AvatarQueryManager getInstance() {
        return InstanceHolder.instance;
    }

    public String get(TDQuery query) {
        // ConcurrentHashMap stores no mapping when this function returns null. A query without an
        // adopted tip that has a result is therefore looked up in TuningTipsManager again on every
        // call.
        return avatarQueries.computeIfAbsent(query, q -> {
            TuningTip<?> tip = TuningTipsManager.getInstance().get(query);
            if (tip != null && tip.isAdopted() && tip.getResult() != null) {
                return q.apply((TuningResult<?>) tip.getResult()).getQuery();
            }
            return null;
        });
    }

    /**
     * Drops every cached entry whose key has this template path and data source name, so later
     * lookups rebuild them from the current tips.
     */
    public void remove(String tplPath, String dsName) {
        avatarQueries.entrySet().removeIf(entry -> ComparatorUtils.equals(entry.getKey().getTplPath(), tplPath)
                && ComparatorUtils.equals(entry.getKey().getDsName(), dsName));
    }

    public void remove(TDQuery q) {
        avatarQueries.remove(q);
    }

    public void clear() {
        avatarQueries.clear();
    }

    private static final class InstanceHolder {

        static final AvatarQueryManager instance = new AvatarQueryManager();
    }
}
