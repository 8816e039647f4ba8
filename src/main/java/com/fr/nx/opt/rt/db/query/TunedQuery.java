/*
 * Records the outcome of tuning one TDQuery and is built only through success or fail. A success
 * takes the tuned SQL as its query and copies costs, original SQL and promotion from the provider.
 * A failure has a null query, tunable false, and an exception type and message derived from the
 * throwable.
 */
package com.fr.nx.opt.rt.db.query;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.nx.opt.impl.AvatarSQLProvider;
import com.fr.nx.opt.util.STAUtils;

/**
 * 经过优化 or 优化异常
 */
public class TunedQuery extends TDQuery {

    private static final long serialVersionUID = -4785949745682399595L;

    long origConsume;
    long tunedConsume;
    /**
     * 优化提升率
     */
    float promotion;
    String origSQL;
    String tunedSQL;
    boolean tunable;

    /**
     * 优化结果异常等级
     */
    TuningExceptionType exceptionType;
    /**
     * 异常信息
     */
    String errorMsg;

    public static TunedQuery success(TDQuery query, AvatarSQLProvider provider) {
        return new TunedQuery(query, provider);
    }

    public static TunedQuery fail(TDQuery query, Throwable e) {
        return new TunedQuery(query, e);
    }

    private TunedQuery(TDQuery query, AvatarSQLProvider provider) {
        // provider.avatarSQL() is called before the try, so an exception from it leaves the
        // constructor. An exception inside the try is only logged, which leaves tunable false,
        // costs and promotion at 0 and the SQL fields null.
        super(query.getTplPath(), query.getConnName(), query.getDsName(), provider.avatarSQL(), query.getConsume());
        try {
            this.origConsume = provider.formerCost();
            this.tunedConsume = provider.presentCost();
            this.origSQL = provider.origSQL();
            this.tunedSQL = provider.avatarSQL();
            this.promotion = provider.efficient();
            this.tunable = true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private TunedQuery(TDQuery query, Throwable e) {
        super(query.getTplPath(), query.getConnName(), query.getDsName(), null, query.getConsume());
        this.exceptionType = STAUtils.lookupTuningExceptionType(e);
        // The message comes from STAUtils, built from the throwable with 100 passed as the second
        // argument.
        this.errorMsg = STAUtils.exceptionMessage(e, 100);
        this.tunable = false;
    }

    public String getOrigSQL() {
        return origSQL;
    }

    public String getTunedSQL() {
        return tunedSQL;
    }

    public long getOrigConsume() {
        return origConsume;
    }

    public long getTunedConsume() {
        return tunedConsume;
    }

    public float getPromotion() {
        return promotion;
    }

    public boolean isTunable() {
        return tunable;
    }

    public TuningExceptionType getExceptionType() {
        return exceptionType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
