/*
 * Turns SQL text of one database type into a Calcite relational plan. The calls must go in order:
 * parse, then validate, then rel. Parse converts with the type's convertor and clears empty ORDER
 * BY lists. Validate builds a new validator and stores it in a field. Rel reads that field,
 * converts on a fresh Volcano planner and cluster, then flattens and decorrelates. The type
 * factory and catalog reader are built once in the constructor and shared by every call. The other
 * Planner methods either throw UnsupportedOperationException or do nothing.
 */
package com.fr.nx.opt.impl.calcite.planner;

import com.fr.nx.opt.impl.calcite.base.DataBaseType;

import java.io.Reader;
import java.util.List;
import java.util.Properties;

import org.apache.calcite.adapter.java.JavaTypeFactory;
import org.apache.calcite.config.CalciteConnectionConfigImpl;
import org.apache.calcite.config.CalciteConnectionProperty;
import org.apache.calcite.jdbc.CalciteSchema;
import org.apache.calcite.jdbc.JavaTypeFactoryImpl;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitDef;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.prepare.CalciteCatalogReader;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelRoot;
import org.apache.calcite.rel.rules.CoreRules;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlSelect;
import org.apache.calcite.sql.parser.SqlParseException;
import org.apache.calcite.sql.util.SqlBasicVisitor;
import org.apache.calcite.sql.validate.SqlValidator;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import org.apache.calcite.sql2rel.RelDecorrelator;
import org.apache.calcite.sql2rel.SqlToRelConverter;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Planner;
import org.apache.calcite.util.Pair;

/**
 * Planner for one database type: parses with the type's convertor, validates with its conformance
 * and operator table against the schema the default paths name, and converts to relational algebra
 * on a Volcano planner that owns the resulting cluster.
 */
public class FinePlanner implements Planner {

    private final DataBaseType dbType;
    private final FrameworkConfig config;
    private final JavaTypeFactory typeFactory;
    private final CalciteCatalogReader catalogReader;
    /**
     * Replaced on each validate call and read by rel, so rel uses the validator of the most recent
     * validate; it is null until validate has run.
     */
    private SqlValidator validator;

    /**
     * @param config       its default schema is the root schema
     * @param defaultPaths names walked down from the root to the schema of unqualified tables;
     *                     empty or unknown names are skipped
     */
    public FinePlanner(DataBaseType dbType, FrameworkConfig config, String[] defaultPaths) {
        this.dbType = dbType;
        this.config = config;
        // The database type's type system drives every type made here, for the catalog reader, the
        // validator and the rex builder alike.
        this.typeFactory = new JavaTypeFactoryImpl(dbType.getRelDataTypeSystem());
        SchemaPlus rootSchema = config.getDefaultSchema();
        SchemaPlus defaultSchema = rootSchema;
        // Each name is looked up under the schema reached so far. Example: with paths {"sales",
        // "", "dbo"}, where the root holds sales and sales holds dbo, the walk goes root, then
        // sales, skips "", then reaches sales.dbo. If dbo were unknown it would stay at sales.
        for (String name : defaultPaths) {
            SchemaPlus sub = name == null || name.isEmpty() ? null : defaultSchema.getSubSchema(name);
            if (sub != null) {
                defaultSchema = sub;
            }
        }
        // The catalog reader matches table and column names with the same case sensitivity the
        // parser config uses.
        Properties properties = new Properties();
        properties.setProperty(CalciteConnectionProperty.CASE_SENSITIVE.camelName(),
                String.valueOf(config.getParserConfig().caseSensitive()));
        // Unqualified names resolve against the default schema's path; qualified names are looked
        // up from the root.
        this.catalogReader = new CalciteCatalogReader(CalciteSchema.from(rootSchema),
                CalciteSchema.from(defaultSchema).path(null), typeFactory,
                new CalciteConnectionConfigImpl(properties));
    }

    @Override
    public SqlNode parse(String sql) throws SqlParseException {
        SqlNode node = dbType.getSqlConvertor().convert(sql);
        // Druid leaves empty ORDER BY lists; Calcite would then wrap the select and lose the
        // sub-query aliases an outer ORDER BY refers to.
        node.accept(new SqlBasicVisitor<Void>() {
            @Override
            public Void visit(SqlCall call) {
                // Only a list that is present but empty is dropped; a null or non-empty ORDER BY
                // is left as it is.
                if (call instanceof SqlSelect && ((SqlSelect) call).getOrderList() != null
                        && ((SqlSelect) call).getOrderList().isEmpty()) {
                    ((SqlSelect) call).setOrderBy(null);
                }
                // Calling super continues into the operands, so nested selects inside sub-queries
                // are cleared too.
                return super.visit(call);
            }
        });
        return node;
    }

    @Override
    public SqlNode parse(Reader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SqlNode validate(SqlNode sqlNode) {
        // Conformance and null collation come from the database type, and identifier expansion has
        // the validator fully qualify the identifiers in the tree it returns.
        SqlValidator.Config validatorConfig = SqlValidator.Config.DEFAULT
                .withSqlConformance(dbType.getSqlConformance())
                .withDefaultNullCollation(dbType.getDialect().getNullCollation())
                .withIdentifierExpansion(true);
        validator = SqlValidatorUtil.newValidator(config.getOperatorTable(), catalogReader, typeFactory,
                validatorConfig);
        return validator.validate(sqlNode);
    }

    @Override
    public RelRoot rel(SqlNode sql) {
        // A new planner per call keeps rules and registered nodes from leaking between queries;
        // the cluster built below belongs to it.
        VolcanoPlanner planner = new VolcanoPlanner(config.getCostFactory(), config.getContext());
        List<RelTraitDef> traitDefs = config.getTraitDefs();
        // When the config names no trait definitions, only convention and collation traits are
        // added.
        if (traitDefs == null) {
            planner.addRelTraitDef(ConventionTraitDef.INSTANCE);
            planner.addRelTraitDef(RelCollationTraitDef.INSTANCE);
        } else {
            traitDefs.forEach(planner::addRelTraitDef);
        }
        // Default rules are registered without materialization and bindable rules.
        RelOptUtil.registerDefaultRules(planner, false, false);
        // JDBC cannot take semi-joins, so an IN sub-query planned as one would not push down.
        planner.removeRule(CoreRules.PROJECT_TO_SEMI_JOIN);
        planner.removeRule(CoreRules.JOIN_TO_SEMI_JOIN);
        RelOptCluster cluster = RelOptCluster.create(planner, new RexBuilder(typeFactory));
        // Expansion turns sub-queries into joins and correlates during conversion rather than
        // leaving them as sub-query expressions.
        SqlToRelConverter.Config converterConfig = config.getSqlToRelConverterConfig().withExpand(true);
        SqlToRelConverter converter = new SqlToRelConverter(null, validator, catalogReader, cluster,
                config.getConvertletTable(), converterConfig);
        // Validation is off here because validate already ran on this node; the node is converted
        // as a top-level query.
        RelRoot root = converter.convertQuery(sql, false, true);
        root = root.withRel(converter.flattenTypes(root.rel, true));
        // Decorrelation uses a relational builder on the same cluster, so the new nodes stay on
        // this call's planner.
        return root.withRel(RelDecorrelator.decorrelateQuery(root.rel,
                converterConfig.getRelBuilderFactory().create(cluster, null)));
    }

    @Override
    public Pair<SqlNode, RelDataType> validateAndGetType(SqlNode sqlNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RelNode convert(SqlNode sql) {
        throw new UnsupportedOperationException();
    }

    @Override
    public JavaTypeFactory getTypeFactory() {
        return typeFactory;
    }

    @Override
    public RelNode transform(int ruleSetIndex, RelTraitSet requiredOutputTraits, RelNode rel) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reset and close keep the validator and catalog reader, so later calls can still use them.
     */
    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }

    @Override
    public RelTraitSet getEmptyTraitSet() {
        throw new UnsupportedOperationException();
    }
}
