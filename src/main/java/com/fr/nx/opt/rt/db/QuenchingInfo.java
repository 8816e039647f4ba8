/*
 * Carries quenching's per-parameter quote flags and the values of parameters read by if
 * conditions. funcParamKey flattens those values into one string: e.g. {p=1} gives p:1, with pairs
 * joined by |.
 */
package com.fr.nx.opt.rt.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * {@see DBTableData}的相关信息
 */
public class QuenchingInfo implements Serializable {
    private static final long serialVersionUID = 2921115823504193708L;

    /**
     * NONE shares its two empty maps with every caller that uses it.
     */
    public static final QuenchingInfo NONE = new QuenchingInfo(new HashMap<>(), new HashMap<>());
    /**
     * if函数条件中引用的参数值
     */
    private final Map<String, Object> funcParams;

    /**
     * 参数在原sql中是否带引号
     */
    private final Map<String, Boolean> quotaMap;

    public QuenchingInfo(Map<String, Boolean> quotaMap) {
        this(quotaMap, new HashMap<>());
    }

    /**
     * Stores the given maps directly, without copying them.
     */
    public QuenchingInfo(Map<String, Boolean> quotaMap, Map<String, Object> params) {
        this.funcParams = params;
        this.quotaMap = quotaMap;
    }
    public Map<String, Boolean> getQuotaInfo() {
        return quotaMap;
    }

    public Map<String, Object> getFuncParams() {
        return funcParams;
    }

    public String funcParamKey() {
        return funcParams.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining("|"));
    }
}
