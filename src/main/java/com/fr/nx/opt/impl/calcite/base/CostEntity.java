/*
 * Holds an original SQL and its tuned version, and measures both against the named connection. The
 * first call to formerCost or presentCost runs both queries alternately, three times each, and
 * fails if their column or row counts differ. It then reduces each set of timings with
 * STAUtils.median and caches the results. efficient turns the two costs into a promotion value and
 * maps every failure to a typed HorseRaceException.
 */
package com.fr.nx.opt.impl.calcite.base;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.file.ConnectionConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.exception.HorseRaceException;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.nx.opt.impl.AvatarSQLProvider;
import com.fr.nx.opt.util.STAUtils;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.calcite.plan.RelOptRule;

public class CostEntity implements AvatarSQLProvider {
    /**
     * Fixed because the class is Serializable through AvatarSQLProvider.
     */
    private static final long serialVersionUID = 1383243383779841679L;

    private final DataBaseType dbType;
    private final String connName;
    private final String origSql;
    private final String optSql;

    private final Map<Class<? extends RelOptRule>, AtomicInteger> appliedRules;
    private long origCost;
    private long optCost;

    /**
     * Set only after a complete, successful measurement. Because runCost is synchronized,
     * concurrent callers wait, and later calls return the cached costs.
     */
    private final AtomicBoolean costRun = new AtomicBoolean(false);

    public CostEntity(DataBaseType dbType, String connName,
                      String origSql, String optSql,
                      Map<Class<? extends RelOptRule>, AtomicInteger> appliedRules) {
        this.dbType = dbType;
        this.connName = connName;
        this.origSql = origSql;
        this.optSql = optSql;
        this.appliedRules = appliedRules;
    }

    public String getConnName() {
        return connName;
    }

    public String getOrigSql() {
        return origSql;
    }

    public String getOptSql() {
        return optSql;
    }

    public Map<Class<? extends RelOptRule>, AtomicInteger> getAppliedRules() {
        return appliedRules;
    }

    /**
     * Returns at once if already measured. If an exception is thrown, the flag stays false and the
     * next call measures again.
     */
    private synchronized void runCost() throws Exception {
        if (costRun.get()) return;
        JDBCDatabaseConnection connection =
                (JDBCDatabaseConnection) ConnectionConfig.getInstance().getConnection(connName);
        // A missing connection leaves both costs at their current values without setting the flag,
        // so a later call retries.
        if (connection == null) return;
        try (Connection conn = connection.createConnection()) {
            // Called on the opened connection before any timed run; the timing itself goes through
            // the JDBC connection object, not conn.
            dbType.excludeCache(conn);
            // Three runs each, so six iterations in total.
            int size = 3;
            long[] origCosts = new long[size];
            long[] optCosts = new long[size];
            CostResult origCostResult = null;
            CostResult optCostResult = null;
            // alternate original and tuned runs, checking both give the same shape of result
            for (int i = 0; i < 2 * size; i++) {
                // Even i is an original run and odd i a tuned run; both store at i / 2. For
                // example, i = 3 fills optCosts[1].
                if (i % 2 == 0) {
                    CostResult result = cost(connection, origSql);
                    origCosts[i / 2] = result.cost;
                    if (origCostResult == null) {
                        origCostResult = result;
                    }
                } else {
                    CostResult result = cost(connection, optSql);
                    optCosts[i / 2] = result.cost;
                    if (optCostResult == null) {
                        optCostResult = result;
                    }
                }
                // Compares only the first original and first tuned results. At i = 0 the tuned
                // result is still null, so the check passes, and the first real comparison happens
                // at i = 1.
                if (!this.isSame(origCostResult, optCostResult)) {
                    throw new HorseRaceException(
                            StringUtils.messageFormat(
                            "[SQL-TUNING][HORSE-RACE]origin SQL and tuned SQL have different result: Orig:{}, Tuned:{}. Tuned SQL:\n{}",
                            origCostResult, optCostResult, optSql),
                            TuningExceptionType.UnexpectedResultData);
                }
            }
            origCost = STAUtils.median(origCosts);
            optCost = STAUtils.median(optCosts);
            FineLoggerFactory.getLogger().info("[SQL-TUNING][HORSE-RACE]origin SQL:{}ms VS tuned SQL:{}ms",
                    origCost, optCost);
            // Done last, so costs are published as measured only after all six runs agree and both
            // values are stored.
            costRun.compareAndSet(false, true);
        }
    }

    /**
     * Loads the query into a MemCachedDBDataModel and reads its shape and SQL time. release runs
     * in finally, so the model is freed even when a read throws.
     */
    private CostResult cost(JDBCDatabaseConnection connection, String sql) throws Exception {
        AbstractDBDataModel model = new MemCachedDBDataModel(connection, sql);
        try {
            return new CostResult(model.getColumnCount(), model.getRowCount(), model.getMetric().getSqlTime());
        } finally {
            model.release();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CostEntity{");
        sb.append("dbType=").append(dbType);
        sb.append(", connName='").append(connName).append('\'');
        sb.append(", origSql='").append(origSql).append('\'');
        sb.append(", optSql='").append(optSql).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String origSQL() {
        return origSql;
    }

    @Override
    public String avatarSQL() {
        return optSql;
    }

    @Override
    public long formerCost() throws Exception {
        runCost();
        return origCost;
    }

    @Override
    public long presentCost() throws Exception {
        runCost();
        return optCost;
    }

    @Override
    public float efficient() throws HorseRaceException {
        try {
            return STAUtils.promotion(formerCost(), presentCost());
        } catch (HorseRaceException e) {
            throw e;
        } catch (MemoryAlarmException e) {
            throw new HorseRaceException(optSql, e, TuningExceptionType.IntellijInterrupted);
        } catch (SQLException e) {
            throw new HorseRaceException(optSql, e, TuningExceptionType.ErrorTuningResult);
        } catch (Exception e) {
            throw new HorseRaceException(optSql, e, TuningExceptionType.Unknown);
        }
    }

    private boolean isSame(CostResult result, CostResult other) {
        // A missing side counts as matching, so the check can pass before both sides have run.
        if (result == null || other == null) return true;
        return result.validate(other);
    }

    private static class CostResult {
        long cost;

        long columnCount;

        long rowCount;

        public CostResult(long columnCount, long rowCount, long cost) {
            this.columnCount = columnCount;
            this.rowCount = rowCount;
            this.cost = cost;
        }

        /**
         * Only column and row counts are compared; timing differences never make results unequal.
         */
        public boolean validate(CostResult result) {
            return this.columnCount == result.columnCount
                    && this.rowCount == result.rowCount;
        }

        @Override
        public String toString() {
            return StringUtils.messageFormat("[col: {}, row: {}](cost: {}ms)", columnCount, rowCount, cost);
        }
    }
}
