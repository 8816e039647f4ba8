/*
 * Rewrites one SQL query with Apache Calcite and caches the outcome, so repeated calls return the
 * same SQL or the same failure. get() runs optimize(), which builds a root schema from the
 * namespaces and either a DataSource or a named JDBC connection, then passes this instance to the
 * chosen Route. The Route parses and validates the query, turns it into a relational tree, runs a
 * planner whose listener counts successful rule applications in appliedRules, and renders the tree
 * back to SQL in the database dialect. The root schema exists only while optimize runs. apply()
 * puts the optimized SQL into a matching Query.
 */
package com.fr.nx.opt.impl.calcite.exec;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.bridge.DataSourceBridge;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.exception.UnnecessaryTuningException;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.impl.calcite.planner.BaseRelOptListener;
import com.fr.nx.opt.impl.calcite.planner.FinePlanner;
import com.fr.nx.opt.impl.calcite.rel2node.FineJdbcImplementor;
import com.fr.nx.opt.impl.calcite.rel2node.SelectListTrimmer;
import com.fr.nx.opt.impl.calcite.rules.FineRules;
import com.fr.nx.opt.impl.calcite.schema.SchemaManager;
import com.fr.nx.opt.util.ClassLoaderUtils;
import com.fr.nx.opt.util.Naming;
import com.fr.nx.opt.util.STAUtils;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.apache.calcite.adapter.enumerable.EnumerableConvention;
import org.apache.calcite.adapter.java.JavaTypeFactory;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.plan.RelOptListener;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.rel2sql.RelToSqlConverter;
import org.apache.calcite.rel.rel2sql.SqlImplementor;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlSelect;
import org.apache.calcite.sql.util.SqlString;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.Planner;

@SuppressWarnings("java:S4276")
public class Calcite implements TuningResult<CostEntity> {
    private static final long serialVersionUID = 6191124624064174686L;
    private String identifier;
    private DataBaseType dbType;
    private Route route;
    private String connName;
    private DataSource dataSource;
    /**
     * Built on demand by createRootSchema and set back to null after every run, so it is non-null
     * only during optimize or when preset through the builder.
     */
    private transient SchemaPlus rootSchema;
    private Collection<Naming> namespaces;

    private String[] defaultPaths;
    private String query;
    private boolean noRulesMatchAsFailure;
    /**
     * Null or empty means the route falls back to its own default rule set.
     */
    private transient Collection<RelOptRule> rules;

    /**
     * Filled by the planner listeners, keyed by rule class; for RBO an empty map together with
     * noRulesMatchAsFailure turns the run into a failure.
     */
    private final Map<Class<? extends RelOptRule>, AtomicInteger> appliedRules = new ConcurrentHashMap<>();
    private final AtomicBoolean executed = new AtomicBoolean(false);
    /**
     * Starts true and can only move to false (see setSuccess), so once a run fails it stays
     * failed.
     */
    private final AtomicBoolean success = new AtomicBoolean(true);
    private String failedReason = null;

    // 计算出的最优解
    private CostEntity output;

    /**
     * Package-private; instances are made by CalciteBuilder.build().
     */
    Calcite() {

    }

    public static CalciteBuilder newBuilder() {
        return new CalciteBuilder();
    }

    /**
     * Synchronized, so the optimization runs at most once per instance; later calls return the
     * cached output or throw a plain Exception carrying the stored failure reason.
     */
    private synchronized CostEntity optimize() throws Exception {
        if (executed.get()) {
            if (success.get()) {
                return output;
            }
            throw new Exception(failedReason);
        }
        try {
            FineLoggerFactory.getLogger().debug("[SQL-TUNING]Calcite will execute optimization.");
            ensureRootSchemaInitialized();
            // The route reads this instance back through getRootSchema, getDbType and getQuery, so
            // the schema must be set up first.
            String optSql = route.go(this);

            if (route == Route.RBO) {
                // Succeeds if at least one rule fired, or if an empty match is allowed; e.g.
                // noRulesMatchAsFailure true and an empty appliedRules map gives an
                // UnnecessaryTuningException holding the resulting SQL.
                if (appliedRules.size() > 0 || !noRulesMatchAsFailure) {
                    setSuccess(true);
                    appliedRules.forEach((ruleClass, count) ->
                            FineLoggerFactory.getLogger().info("{} ----> {}", ruleClass, count));
                    output = new CostEntity(dbType, connName, query, optSql, appliedRules);
                } else {
                    throw new UnnecessaryTuningException("[SQL-TUNING][Calcite]" + "No rules matched. " + "Result sql:\n" + optSql);
                }
            } else {
                // The CBO route records its output whether or not any rule fired.
                output = new CostEntity(dbType, connName, query, optSql, appliedRules);
            }
            output.efficient();
        } catch (UnnecessaryTuningException e) {
            failedReason = e.getMessage();
            setSuccess(false);
            throw e;
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error(t,
                    "[SQL-TUNING]Calcite failed to find best expression. \n{}", t.getMessage());
            // Stores a shortened message for later calls; the exception thrown below carries t's
            // message and t's cause rather than t.
            failedReason = STAUtils.exceptionMessage(t, 100);
            setSuccess(false);
            throw new Exception(t.getMessage(), t.getCause());
        } finally {
            setExecuted();
            releaseRootSchema();
        }
        return output;
    }

    private void setSuccess(boolean success) {
        // compareAndSet from true means only the true-to-false change can take effect; a later
        // setSuccess(true) cannot undo a failure.
        this.success.compareAndSet(true, success);
    }

    private void setExecuted() {
        executed.compareAndSet(false, true);
    }

    /**
     * Sets the schema's search path to one path made of the default path parts, e.g. {"cat",
     * "sch"} becomes [[cat, sch]]; ImmutableList.copyOf throws NullPointerException on a null
     * array or a null element.
     */
    private void ensureRootSchemaInitialized() throws Exception {
        createRootSchema();
        assert rootSchema != null;
        rootSchema.setPath(ImmutableList.of(ImmutableList.copyOf(getDefaultPaths())));
    }

    private void releaseRootSchema() {
        rootSchema = null;
    }

    /**
     * A preset schema is kept as is; otherwise a DataSource wins over a connection name, and the
     * supplier lambda hands SchemaManager a way to obtain the DataSource.
     */
    private void createRootSchema() throws Exception {
        if (rootSchema == null) {
            if (namespaces == null || namespaces.isEmpty()) {
                throw new IllegalStateException("No catalog or schemas information.");
            }
            if (dataSource != null) {
                rootSchema = SchemaManager.getInstance().getSchemaPlus(() -> dataSource,
                        namespaces.toArray(new Naming[0]));
            } else if (connName != null) {
                Connection connection = ConnectionConfig.getInstance().getConnection(connName);
                // An unknown connection name yields a connection that fails this instanceof check,
                // so it also ends in the "not jdbc" error.
                if (connection instanceof JDBCDatabaseConnection) {
                    rootSchema = SchemaManager.getInstance().getSchemaPlus(() -> DataSourceBridge.getInstance().getDataSourceFromDatabaseConnection((JDBCDatabaseConnection) connection),
                            namespaces.toArray(new Naming[0]));
                } else {
                    throw new IllegalStateException("Connection is not jdbc.");
                }
            } else {
                throw new IllegalStateException("At least connName or datasource is required.");
            }
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public DataBaseType getDbType() {
        return dbType;
    }

    public void setDbType(DataBaseType dbType) {
        this.dbType = dbType;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SchemaPlus getRootSchema() {
        return rootSchema;
    }

    public void setRootSchema(SchemaPlus rootSchema) {
        this.rootSchema = rootSchema;
    }

    public void setNamespaces(Collection<Naming> namespaces) {
        this.namespaces = namespaces;
    }

    public String[] getDefaultPaths() {
        return defaultPaths;
    }

    public void setDefaultPaths(String[] defaultPaths) {
        this.defaultPaths = defaultPaths;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }


    public Collection<RelOptRule> getRules() {
        return rules;
    }

    public void setRules(Collection<RelOptRule> rules) {
        this.rules = rules;
    }

    public boolean isNoRulesMatchAsFailure() {
        return noRulesMatchAsFailure;
    }

    public void setNoRulesMatchAsFailure(boolean noRulesMatchAsFailure) {
        this.noRulesMatchAsFailure = noRulesMatchAsFailure;
    }


    public String getFailedReason() {
        return failedReason;
    }

    /**
     * Result of the first run; later calls return the cached output or rethrow the cached failure.
     */
    public CostEntity get() throws Exception {
        return ClassLoaderUtils.threadSetPluginClassLoaderAndCall(this::optimize);
    }

    /**
     * Rewrites the query only when both its connection name and its query text equal this
     * instance's; any error, including a failed optimization, is logged and the query is left
     * unchanged.
     */
    public void apply(Query query) {
        try {
            if (ComparatorUtils.equals(query.getConnName(), getConnName()) &&
                    ComparatorUtils.equals(query.getQuery(), getQuery())) {
                query.setQuery(get().getOptSql());
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public void cancel() {

    }

    public TunerType tunerType() {
        return TunerType.CALCITE;
    }


    /**
     * Each constant supplies the framework config, the search step and the tree-to-SQL conversion,
     * while go() fixes the order in which they run.
     */
    public enum Route {
        CBO {
            @Override
            protected FrameworkConfig createFrameworkConfig(Calcite calcite) {
                DataBaseType dbType = calcite.getDbType();
                SchemaPlus defaultSchema = calcite.getRootSchema();

                return Frameworks.newConfigBuilder()
                        .parserConfig(dbType.getParserConfig())
                        .operatorTable(dbType.sqlOperatorTable())
                        .convertletTable(dbType.sqlRexConvertletTable())
                        .defaultSchema(defaultSchema)
                        .build();
            }

            @Override
            protected RelNode findBestExp(Calcite calcite, RelNode convertedRel) {
                // Uses the planner already attached to the converted tree's cluster rather than
                // creating one.
                RelOptPlanner planner = convertedRel.getCluster().getPlanner();

                planner.addListener(new BaseRelOptListener() {
                    @Override
                    public void ruleProductionSucceeded(RuleProductionEvent event) {
                        // Counted by rule class, so two instances of the same rule class share one
                        // counter.
                        calcite.appliedRules.computeIfAbsent(event.getRuleCall().getRule().getClass(), c -> new AtomicInteger()).getAndIncrement();
                        super.ruleProductionSucceeded(event);
                    }
                });
                Collection<RelOptRule> rules = calcite.rules == null || calcite.rules.isEmpty()
                        ? FineRules.VOLCANO_RULES
                        : calcite.rules;

                for (RelOptRule rule : rules) {
                    planner.addRule(rule);
                }

                RelNode esRoot;
                // The target trait set asks for the enumerable convention on the root.
                RelTraitSet desired = convertedRel.getTraitSet()
                        .replace(EnumerableConvention.INSTANCE)
                        .simplify();

                // If the trait change fails, the error is logged and the unconverted tree becomes
                // the root, so the search still runs.
                try {
                    esRoot = planner.changeTraits(convertedRel, desired);
                } catch (Throwable t) {
                    esRoot = convertedRel;
                    FineLoggerFactory.getLogger().error(t.getMessage(), t);
                }
                planner.setRoot(esRoot);

                return planner.chooseDelegate().findBestExp();
            }

            @Override
            protected SqlImplementor.Result convert2Result(Calcite calcite, RelNode optimized) {
                // Starts from visitInput at ordinal 0, whereas RBO starts from visitRoot.
                return new FineJdbcImplementor(calcite.getDbType().getDialect(),
                        (JavaTypeFactory) optimized.getCluster().getTypeFactory())
                        .visitInput(optimized, 0);
            }
        },
        RBO {
            @Override
            protected FrameworkConfig createFrameworkConfig(Calcite calcite) {
                DataBaseType dbType = calcite.getDbType();
                SchemaPlus defaultSchema = calcite.getRootSchema();

                return Frameworks.newConfigBuilder()
                        .parserConfig(dbType.getParserConfig())
                        .operatorTable(dbType.sqlOperatorTable())
                        .convertletTable(dbType.sqlRexConvertletTable())
                        .defaultSchema(defaultSchema)
                        .traitDefs(ConventionTraitDef.INSTANCE, RelDistributionTraitDef.INSTANCE)
                        .build();
            }

            @Override
            protected RelNode findBestExp(Calcite calcite, RelNode convertedRel) {
                // Builds a fresh HepPlanner for this run instead of using the cluster's planner.
                RelOptPlanner planner = createRelOptPlanner(calcite.rules,
                        new BaseRelOptListener() {
                            @Override
                            public void ruleProductionSucceeded(RuleProductionEvent event) {
                                calcite.appliedRules.computeIfAbsent(event.getRuleCall().getRule().getClass(), c -> new AtomicInteger()).getAndIncrement();
                                super.ruleProductionSucceeded(event);
                            }
                        });

                planner.setRoot(convertedRel);

                return planner.findBestExp();
            }

            @Override
            protected SqlImplementor.Result convert2Result(Calcite calcite, RelNode optimized) {
                return new RelToSqlConverter(calcite.getDbType().getDialect())
                        .visitRoot(optimized);
            }

            private RelOptPlanner createRelOptPlanner(Collection<RelOptRule> rules, RelOptListener... listener) {
                HepProgramBuilder programBuilder = new HepProgramBuilder();
                // Null or empty rules fall back to FineRules.CORE_RULES.
                programBuilder.addRuleCollection(rules == null || rules.isEmpty() ? FineRules.CORE_RULES : rules);

                HepPlanner planner = new HepPlanner(programBuilder.build());
                for (RelOptListener relOptListener : listener) {
                    planner.addListener(relOptListener);
                }
                return planner;
            }
        };

        protected abstract FrameworkConfig createFrameworkConfig(Calcite calcite);

        /**
         * Parse, then validate, then convert; project() takes the top relational node of the
         * resulting RelRoot.
         */
        public final RelNode convertSQL2Rel(Calcite calcite) throws Exception {
            Planner planner = createPlanner(calcite);
            SqlNode parsedSql = planner.parse(calcite.getQuery());
            SqlNode validatedSql = planner.validate(parsedSql);
            return planner.rel(validatedSql).project();
        }

        protected abstract RelNode findBestExp(Calcite calcite, RelNode convertedRel);

        protected abstract SqlImplementor.Result convert2Result(Calcite calcite, RelNode optimized);

        protected String toSqlString(Calcite calcite, SqlImplementor.Result result) {
            SqlNode sqlNode = result.asStatement();

            // The cast assumes the statement is a SELECT; any other kind throws
            // ClassCastException, which optimize records as a failure.
            new SelectListTrimmer().enter((SqlSelect) sqlNode);

            // Renders in the target dialect on compact lines: no forced parentheses, select items
            // on one line and an indent of 4.
            SqlString sqlString = sqlNode.toSqlString(
                    config -> config.withDialect(calcite.getDbType().getDialect())
                            .withAlwaysUseParentheses(false)
                            .withSelectListItemsOnSeparateLines(false)
                            .withUpdateSetListNewline(false)
                            .withIndentation(4)
            );

            String sql = sqlString.getSql();
            sql = calcite.getDbType().extraTrim(sql);
            return sql;
        }

        /**
         * Each call runs the whole pipeline: SQL to tree, planner search, tree to SQL result, then
         * SQL text.
         */
        public final String go(Calcite calcite) throws Exception {
            RelNode beforeOptimizeRelNode = this.convertSQL2Rel(calcite);
            RelNode optimizedRelNode = this.findBestExp(calcite, beforeOptimizeRelNode);
            SqlImplementor.Result result = this.convert2Result(calcite, optimizedRelNode);
            String optSql = this.toSqlString(calcite, result);
            FineLoggerFactory.getLogger().info("[SQL-TUNING][Calcite]SQL tuning success.");

            return optSql;
        }

        /**
         * FinePlanner receives the default paths so unqualified table names resolve against them.
         */
        private Planner createPlanner(Calcite calcite) {
            DataBaseType dbType = calcite.getDbType();
            FrameworkConfig calciteCfg = createFrameworkConfig(calcite);
            return new FinePlanner(dbType, calciteCfg, calcite.getDefaultPaths());
        }
    }
}
