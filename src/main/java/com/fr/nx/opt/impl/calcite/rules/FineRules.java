/*
 * Holds the fixed planner rule sets as immutable collections that are built once at class load.
 * CORE_RULES lists Calcite core rewrite rules, CUSTOM_RULES is empty, and VOLCANO_RULES lists
 * conversions to the enumerable convention. init only logs a line, but calling it forces this
 * class to initialize.
 */
package com.fr.nx.opt.impl.calcite.rules;

import com.fr.log.FineLoggerFactory;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import org.apache.calcite.adapter.enumerable.EnumerableRules;
import org.apache.calcite.config.CalciteSystemProperty;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.rel.rules.CoreRules;

public class FineRules {

  /**
   * ImmutableSet keeps first-insertion order and drops repeats, so SORT_UNION_TRANSPOSE, which is
   * listed twice, appears once.
   */
  public static final Collection<RelOptRule> CORE_RULES = ImmutableSet.of(
    // PROJECT REDUCE:
    CoreRules.PROJECT_REDUCE_EXPRESSIONS,
    // PROJECT MERGE:
    CalciteSystemProperty.COMMUTE.value() ? CoreRules.JOIN_ASSOCIATE : CoreRules.PROJECT_MERGE,
    // AGGREGATE JOIN REMOVE:
    CoreRules.AGGREGATE_JOIN_JOIN_REMOVE,
    CoreRules.AGGREGATE_JOIN_REMOVE,
    // AGGREGATE_STAR_TABLE:
    CoreRules.AGGREGATE_STAR_TABLE,
    CoreRules.AGGREGATE_PROJECT_STAR_TABLE,
    // AGGREGATE EXPAND:
    CoreRules.AGGREGATE_EXPAND_DISTINCT_AGGREGATES,
    CoreRules.AGGREGATE_EXPAND_DISTINCT_AGGREGATES_TO_JOIN,
    CoreRules.AGGREGATE_EXPAND_WITHIN_DISTINCT,

    CoreRules.AGGREGATE_CASE_TO_FILTER,
    CoreRules.AGGREGATE_FILTER_TRANSPOSE,
    CoreRules.AGGREGATE_MERGE,
    CoreRules.AGGREGATE_REDUCE_FUNCTIONS,
    // PROJECT JOIN:
    CoreRules.PROJECT_JOIN_JOIN_REMOVE,
    // REMOVE JOIN:
    // join to semi join
    CoreRules.JOIN_TO_SEMI_JOIN,
    // UNION TRANSPOSE:
    CoreRules.JOIN_LEFT_UNION_TRANSPOSE,
    CoreRules.JOIN_RIGHT_UNION_TRANSPOSE,
    CoreRules.JOIN_CONDITION_PUSH,
    // FILTER PUSH:
    CoreRules.FILTER_SCAN,
    CoreRules.FILTER_INTO_JOIN,
    CoreRules.FILTER_AGGREGATE_TRANSPOSE,
    CoreRules.FILTER_CORRELATE,
    CoreRules.FILTER_MULTI_JOIN_MERGE,
    // SORT
    CoreRules.SORT_UNION_TRANSPOSE,
    CoreRules.SORT_PROJECT_TRANSPOSE,
    CoreRules.SORT_REMOVE,
    CoreRules.SORT_REMOVE_CONSTANT_KEYS,
    CoreRules.SORT_UNION_TRANSPOSE,
    CoreRules.SORT_UNION_TRANSPOSE_MATCH_NULL_FETCH,
    // UNION MERGE:
    CoreRules.UNION_MERGE,
    CoreRules.UNION_REMOVE,
    CoreRules.UNION_PULL_UP_CONSTANTS,
    CoreRules.UNION_TO_DISTINCT,
    // VALUES
    CoreRules.AGGREGATE_VALUES,
    CoreRules.FILTER_VALUES_MERGE,
    CoreRules.PROJECT_VALUES_MERGE,
    CoreRules.PROJECT_FILTER_VALUES_MERGE
  );

  /**
   * Empty set; rules added here are kept apart from CORE_RULES.
   */
  public static final Collection<RelOptRule> CUSTOM_RULES = ImmutableSet.of(
  );

  /**
   * Converter rules for sort, values, project and filter, plus the rules that turn filters and
   * projects into calcs.
   */
  public static final Collection<RelOptRule> VOLCANO_RULES = ImmutableSet.of(
    EnumerableRules.ENUMERABLE_SORT_RULE,
    EnumerableRules.ENUMERABLE_VALUES_RULE,
    EnumerableRules.ENUMERABLE_PROJECT_RULE,
    EnumerableRules.ENUMERABLE_FILTER_RULE,
    EnumerableRules.ENUMERABLE_FILTER_TO_CALC_RULE,
    EnumerableRules.ENUMERABLE_PROJECT_TO_CALC_RULE
  );


  /**
   * As a static call it triggers class initialization, so all three sets exist before the first
   * rule lookup.
   */
  public static void init() {
    FineLoggerFactory.getLogger().info("[SQL-TUNING][CALCITE]Rules ready.");
  }


}
