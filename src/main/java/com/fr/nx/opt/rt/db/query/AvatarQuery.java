/*
 * Holds one tuning result for a parameterized query: the sample it was based on, the prepared
 * query, and the tuned query whose SQL becomes this object's own query after DollarUtils.annealing
 * combines it with the prepared query. The connection name and query are fixed once the
 * constructor ends, because both public setters throw. A shared counter records how often the
 * result is served. toString renders a sectioned report of the sample, its timings, the if-formula
 * parameters, and the SQL before tuning, after parameterization and after tuning.
 */
package com.fr.nx.opt.rt.db.query;

import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.rt.db.DollarUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class AvatarQuery extends Query {

    /**
     * Marks SQL as already rewritten; isAvatarSQL tests for it with startsWith, so it must stay
     * the very first characters of the SQL.
     */
    public static final String AVATAR_MARK = "/*Tuned By SQL-Automatic-Tuner*/";
    private static final String SEP = "\n" + "---------------------------------------------------------------" +
                                            "\n";

    /**
     * 优化结果生成时间
     */
    private final long timestamp;
    /**
     * 优化前
     */
    private final String rawQuery;
    /**
     * 样本
     */
    private final TunedQuery sample;
    /**
     * 参数化处理后
     */
    private final PreparedQuery preparedQuery;
    /**
     * 优化后
     */
    private final TunedQuery avatarQuery;
    /**
     * 调度次数
     */
    private final AtomicInteger counter = new AtomicInteger();

    /**
     * Until super.setQuery runs, getQuery returns avatarQuery's SQL, so annealing works on the
     * tuned text; super.setQuery is required because this class's own setQuery throws.
     */
    public AvatarQuery(TunedQuery sample, PreparedQuery preparedQuery, TunedQuery avatarQuery) {
        super(avatarQuery.getConnName(), avatarQuery.getQuery());
        this.timestamp = System.currentTimeMillis();
        this.rawQuery = preparedQuery.getRawQuery();
        this.sample = sample;
        this.preparedQuery = preparedQuery;
        this.avatarQuery = avatarQuery;
        super.setQuery(this.annealing());
    }

    @Override
    public void setConnName(String connName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setQuery(String query) {
        throw new UnsupportedOperationException();
    }

    public Query getPreparedQuery() {
        return preparedQuery;
    }

    public TunedQuery getSample() {
        return sample;
    }

    public TunedQuery getTunedQuery() {
        return avatarQuery;
    }

    /**
     * The live AtomicInteger is handed out, so callers increment it in place and concurrent
     * increments are not lost.
     */
    public AtomicInteger getCounter() {
        return counter;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public Map<String, Object> getFuncParameters() {
        return preparedQuery.getQuenchingInfo().getFuncParams();
    }

    private String annealing() {
        return DollarUtils.annealing(this.getQuery(), preparedQuery);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // 基于的样本
        builder.append("基于查询样本：").append("\n").append(sample.getQuery()).append(SEP);

        // 样本耗时
        builder.append("样本耗时：").append(sample.getConsume()).append("ms, ")
                .append("样本优化后提升率：").append(sample.getPromotion() * 100.0).append("%").append(SEP);

        // The if-formula section appears only when the prepared query has function parameters,
        // each printed as key = value on its own line.
        if (preparedQuery.getFuncParams().size() > 0) {
            // if公式参数化
            builder.append("if公式使用参数：").append("\n")
                    .append(preparedQuery.getFuncParams().entrySet().stream()
                            .map(entry -> entry.getKey() + " = " + entry.getValue()).collect(Collectors.joining("\n"))
                    )
                    .append(SEP);
        }

        // 优化前
        builder.append("优化前：").append("\n")
                .append(rawQuery).append(SEP);

        // 参数化处理后
        builder.append("参数化处理后：").append("\n")
                .append(preparedQuery.getQuery()).append(SEP);

        // 优化后
        builder.append("优化后：").append("\n")
                .append(this.getQuery()).append(SEP);

        return builder.toString();
    }

    public static boolean isAvatarSQL(String sql) {
        return sql.startsWith(AVATAR_MARK);
    }
}
