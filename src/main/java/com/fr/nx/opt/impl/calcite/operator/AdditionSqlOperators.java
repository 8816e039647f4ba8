/*
 * Declares extra Calcite SQL operators and functions as static fields. Each field carries
 * @Additional, which lists the database types it applies to. get(DataBaseType) builds, by
 * reflection, one operator table per database type from those fields. It keeps enabled fields
 * whose dbTypes include the requested type, logs the experimental ones with their fault text, and
 * caches the resulting unmodifiable ListSqlOperatorTable. Some entries override type derivation:
 * FIND_IN_SET takes a boolean or comparison-partner type when it sits in a condition, IF takes the
 * least restrictive type of its two branches, and COUNT reports BIGINT for every call.
 */
package com.fr.nx.opt.impl.calcite.operator;

import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.impl.calcite.parse.SqlNodeUtils;
import com.fr.stable.ArrayUtils;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.calcite.avatica.util.TimeUnit;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.sql.SqlBasicCall;
import org.apache.calcite.sql.SqlBinaryOperator;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlFunctionCategory;
import org.apache.calcite.sql.SqlJoin;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.SqlOperatorBinding;
import org.apache.calcite.sql.SqlOperatorTable;
import org.apache.calcite.sql.SqlSelect;
import org.apache.calcite.sql.SqlSyntax;
import org.apache.calcite.sql.fun.SqlBasicAggFunction;
import org.apache.calcite.sql.fun.SqlCountAggFunction;
import org.apache.calcite.sql.type.BasicSqlType;
import org.apache.calcite.sql.type.InferTypes;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SameOperandTypeChecker;
import org.apache.calcite.sql.type.SqlOperandCountRanges;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlSingleOperandTypeChecker;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.sql.type.SqlTypeTransforms;
import org.apache.calcite.sql.util.ListSqlOperatorTable;
import org.apache.calcite.sql.validate.JoinScope;
import org.apache.calcite.sql.validate.SelectScope;
import org.apache.calcite.sql.validate.SqlValidator;
import org.apache.calcite.sql.validate.SqlValidatorScope;
import org.checkerframework.checker.nullness.qual.Nullable;

public class AdditionSqlOperators {

    /**
     * Returned by FIND_IN_SET when the call is itself the whole WHERE or join condition; it is
     * built on the MySQL type system.
     */
    private static final BasicSqlType BOOLEAN_FUNC_TYPE = new BooleanFuncType();
    /**
     * Must be declared before IF, because IF reads it while the static fields are being
     * initialised; placed after IF, it would still be null at that point.
     */
    private static final SqlReturnTypeInference TRIPLE_BINDING_INFER = new TripleBindingInfer();

    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlRegExpOperator REGEXP = SqlRegExpOperator.REGEXP;
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlRegExpOperator NOT_REGEXP = SqlRegExpOperator.NOT_REGEXP;
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final AssignmentOperator ASSIGNMENT = new AssignmentOperator();
    /**
     * The result takes the first operand's type, turned into a varying type; the operands follow
     * the CBSTRING_INTEGER checker.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction FORMAT = new SqlFunction("FORMAT", SqlKind.OTHER_FUNCTION,
            ReturnTypes.ARG0_NULLABLE_VARYING, null,
            OperandTypes.CBSTRING_INTEGER, SqlFunctionCategory.STRING);
    /**
     * The first operand may be a datetime or a string, and the second must be a string; the result
     * type is inferred as DATE.
     */
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction DATE_FORMAT = new SqlFunction("DATE_FORMAT", SqlKind.OTHER_FUNCTION,
            ReturnTypes.DATE, null,
            OperandTypes.or(
                    OperandTypes.family(SqlTypeFamily.DATETIME, SqlTypeFamily.STRING),
                    OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.STRING)),
            SqlFunctionCategory.TIMEDATE);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction DATE = new SqlFunction("DATE", SqlKind.OTHER_FUNCTION, ReturnTypes.DATE,
            null, OperandTypes.ANY, SqlFunctionCategory.TIMEDATE);
    /**
     * Both operands may be of any family, and the result is always typed INTEGER.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction DATEDIFF = new SqlFunction("DATEDIFF", SqlKind.OTHER_FUNCTION, ReturnTypes.INTEGER,
            null, OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.ANY), SqlFunctionCategory.TIMEDATE);
    /**
     * NILADIC means the call takes no operands.
     */
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction NOW = new SqlFunction("NOW", SqlKind.OTHER_FUNCTION, ReturnTypes.DATE, null,
            OperandTypes.NILADIC, SqlFunctionCategory.TIMEDATE);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction CURDATE = new SqlFunction("CURDATE", SqlKind.OTHER_FUNCTION, ReturnTypes.DATE, null,
            OperandTypes.NILADIC, SqlFunctionCategory.TIMEDATE);
    /**
     * Each date segment function pairs its SQL name with a Calcite TimeUnit; note that DAYOFMONTH
     * maps to DAY, DAYOFYEAR to DOY and DAYOFWEEK to DOW.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlDateSegmentFunction YEAR = new SqlDateSegmentFunction("YEAR", TimeUnit.YEAR);
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlDateSegmentFunction QUARTER = new SqlDateSegmentFunction("QUARTER", TimeUnit.QUARTER);
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlDateSegmentFunction MONTH = new SqlDateSegmentFunction("MONTH", TimeUnit.MONTH);
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlDateSegmentFunction WEEK = new SqlDateSegmentFunction("WEEK", TimeUnit.WEEK);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction DAYOFYEAR = new SqlDateSegmentFunction("DAYOFYEAR", TimeUnit.DOY);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction DAYOFMONTH = new SqlDateSegmentFunction("DAYOFMONTH", TimeUnit.DAY);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction DAYOFWEEK = new SqlDateSegmentFunction("DAYOFWEEK", TimeUnit.DOW);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction HOUR = new SqlDateSegmentFunction("HOUR", TimeUnit.HOUR);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction MINUTE = new SqlDateSegmentFunction("MINUTE", TimeUnit.MINUTE);
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlDateSegmentFunction SECOND = new SqlDateSegmentFunction("SECOND", TimeUnit.SECOND);
    /**
     * The return type is the first operand's type; the second operand's type is used only when
     * inference from the first yields none.
     */
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction IFNULL = new SqlFunction("IFNULL", SqlKind.OTHER_FUNCTION,
            ReturnTypes.ARG0.orElse(ReturnTypes.ARG1), null,
            OperandTypes.ANY_ANY, SqlFunctionCategory.SYSTEM);
    /**
     * Marked experimental, so every table build that includes it logs a warning with the fault
     * text. Its plain inference is INTEGER_NULLABLE, and it accepts string,string or
     * string,multiset operands.
     */
    @Additional(dbTypes = DataBaseType.MYSQL, experimental = true, fault = "it may derive wrong dataType in condition clause")
    public static final SqlFunction FIND_IN_SET = new SqlFunction("FIND_IN_SET", SqlKind.OTHER_FUNCTION,
            new SqlReturnTypeInference() {
                @Override
                public @Nullable RelDataType inferReturnType(SqlOperatorBinding binding) {
                    return ReturnTypes.INTEGER_NULLABLE.inferReturnType(binding);
                }
            }, null, OperandTypes.or(OperandTypes.STRING_STRING, OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.MULTISET)), SqlFunctionCategory.SYSTEM) {
        // Looks up the enclosing condition node: the WHERE clause for a select scope, or the ON
        // condition for a join scope. Any other scope leaves node null and falls through to the
        // default derivation.
        @Override
        public RelDataType deriveType(SqlValidator validator, SqlValidatorScope scope, SqlCall call) {
            SqlNode node = null;
            if (scope instanceof SelectScope) {
                node = ((SqlSelect) scope.getNode()).getWhere();
            } else if (scope instanceof JoinScope) {
                node = ((SqlJoin) scope.getNode()).getCondition();
            }
            // The comparison is by reference, so only this exact call object counts as being the
            // whole condition.
            if (node == call) {
                return BOOLEAN_FUNC_TYPE;
            } else if (node instanceof SqlBasicCall) {
                // The predicate accepts any call that has at least two operands, one of which is
                // this same call object (compared by reference, not by equality).
                List<SqlBasicCall> list = SqlNodeUtils.find((SqlBasicCall) node, candidate -> candidate.getOperandList().size() > 1 && candidate.getOperandList()
                        .stream()
                        .filter(operand -> operand instanceof SqlBasicCall && operand == call)
                        .findAny()
                        .orElse(null) != null);
                if (!list.isEmpty()) {
                    SqlBasicCall caller = list.get(0);
                    // Only the first match is used, and only when it is a binary operator. The
                    // call then takes the type of that operator's other operand, so both sides of
                    // the comparison agree.
                    if (caller.getOperator() instanceof SqlBinaryOperator) {
                        // Example: in WHERE FIND_IN_SET(a, b) > 0, operand(0) of '>' is this call,
                        // so the type is derived from operand(1), the literal 0.
                        return validator.deriveType(scope, caller.operand(caller.operand(0) == call ? 1 : 0));
                    }
                }
            }
            // Used when no condition encloses the call, or when the first matching caller is not
            // binary; this falls back to the standard SqlFunction derivation with the
            // INTEGER_NULLABLE inference above.
            return super.deriveType(validator, scope, call);
        }
    };

    /**
     * Takes any number of operands that must share one type; the result is their least restrictive
     * type, made nullable.
     */
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction GREATEST = new SqlFunction("GREATEST", SqlKind.GREATEST,
            ReturnTypes.LEAST_RESTRICTIVE.andThen(SqlTypeTransforms.TO_NULLABLE), null,
            OperandTypes.SAME_VARIADIC, SqlFunctionCategory.SYSTEM);

    /**
     * Operand 0 must be boolean, and operands 1 and 2 must have the same type. The result comes
     * from TripleBindingInfer.
     */
    @Additional(dbTypes = DataBaseType.MYSQL, experimental = true, fault = "unknown")
    public static final SqlFunction IF = new SqlFunction("IF", SqlKind.IF, TRIPLE_BINDING_INFER, null,
            OperandTypes.and(
                    OperandTypes.family(SqlTypeFamily.BOOLEAN, SqlTypeFamily.ANY, SqlTypeFamily.ANY),
                    new SameOperandTypeChecker(3) {
                        // Limits the same-type check to the two branch operands, so the boolean
                        // condition at index 0 is not compared against them.
                        @Override
                        protected List<Integer> getOperandList(int operandCount) {
                            return ImmutableList.of(1, 2);
                        }
                    }
            ),
            SqlFunctionCategory.SYSTEM);

    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER, DataBaseType.ORACLE})
    public static final SqlFunction CONVERT = new SqlConvertFunction("CONVERT");
    /**
     * Requires at least two operands of any type. The result is a string whose precision is the
     * sum of the operands' precisions; unknown operand types are inferred from the return type.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER, DataBaseType.ORACLE})
    public static final SqlFunction CONCAT = new SqlFunction("CONCAT", SqlKind.OTHER_FUNCTION,
            ReturnTypes.MULTIVALENT_STRING_SUM_PRECISION_NULLABLE, InferTypes.RETURN_TYPE,
            OperandTypes.repeat(SqlOperandCountRanges.from(2), OperandTypes.ANY), SqlFunctionCategory.STRING);
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction CONCAT_WS = new SqlFunction("CONCAT_WS", SqlKind.OTHER_FUNCTION,
            ReturnTypes.MULTIVALENT_STRING_SUM_PRECISION_NULLABLE, InferTypes.RETURN_TYPE,
            OperandTypes.repeat(SqlOperandCountRanges.from(2), OperandTypes.ANY), SqlFunctionCategory.STRING);
    /**
     * An aggregate over one or two string operands. The ORDER BY is stripped before taking the
     * first operand's type as nullable. It allows a SEPARATOR, rejects null treatment and uses
     * ordered-function syntax.
     */
    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction GROUP_CONCAT = SqlBasicAggFunction.create("GROUP_CONCAT",
            SqlKind.OTHER_FUNCTION,
            ReturnTypes.andThen(ReturnTypes::stripOrderBy, ReturnTypes.ARG0_NULLABLE),
            OperandTypes.or(OperandTypes.STRING, OperandTypes.STRING_STRING))
            .withFunctionType(SqlFunctionCategory.SYSTEM)
            .withAllowsNullTreatment(false)
            .withAllowsSeparator(true)
            .withSyntax(SqlSyntax.ORDERED_FUNCTION);

    @Additional(dbTypes = DataBaseType.MYSQL)
    public static final SqlFunction COUNT = new SqlCountAggFunction("COUNT") {
        // Accepts a DISTINCT or ALL quantifier inside the call.
        @Override
        public boolean isQuantifierAllowed() {
            return true;
        }

        @Override
        public RelDataType deriveType(SqlValidator validator, SqlValidatorScope scope, SqlCall call) {
            // Skips operand-based inference entirely, so every COUNT call is typed BIGINT.
            return validator.getTypeFactory().createSqlType(SqlTypeName.BIGINT);
        }
    };

    /**
     * The first operand may be of any family and the second must be an integer; the result is
     * VARCHAR_4_NULLABLE whatever the input length.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction LEFT = new SqlFunction("LEFT", SqlKind.OTHER_FUNCTION,
            ReturnTypes.VARCHAR_4_NULLABLE, null,
            OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.INTEGER), SqlFunctionCategory.STRING);
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction RIGHT = new SqlFunction("RIGHT", SqlKind.OTHER_FUNCTION,
            ReturnTypes.VARCHAR_4_NULLABLE, null,
            OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.INTEGER), SqlFunctionCategory.STRING);
    /**
     * Accepts a single operand of any type and returns INTEGER.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.SQLSERVER})
    public static final SqlFunction ISNULL = new SqlFunction("ISNULL", SqlKind.OTHER_FUNCTION, ReturnTypes.INTEGER,
            null, OperandTypes.ANY, SqlFunctionCategory.NUMERIC);

    /**
     * Shares LEN's signature, but LEN is registered only for SQL Server.
     */
    @Additional(dbTypes = {DataBaseType.MYSQL, DataBaseType.ORACLE})
    public static final SqlFunction LENGTH = new SqlFunction("LENGTH", SqlKind.OTHER_FUNCTION, ReturnTypes.INTEGER,
            null, OperandTypes.CHARACTER, SqlFunctionCategory.NUMERIC);

    @Additional(dbTypes = DataBaseType.SQLSERVER)
    public static final SqlFunction LEN = new SqlFunction("LEN", SqlKind.OTHER_FUNCTION, ReturnTypes.INTEGER,
            null, OperandTypes.CHARACTER, SqlFunctionCategory.NUMERIC);

    /**
     * Accepts two strings, or two strings followed by an integer.
     */
    @Additional(dbTypes = DataBaseType.SQLSERVER)
    public static final SqlFunction CHARINDEX = new SqlFunction("CHARINDEX", SqlKind.OTHER_FUNCTION,
                                                                        ReturnTypes.INTEGER, null,
            OperandTypes.or(OperandTypes.STRING_STRING, OperandTypes.STRING_STRING_INTEGER), SqlFunctionCategory.STRING);
    /**
     * Holds one table per database type, built on the first get for that type. computeIfAbsent on
     * a ConcurrentHashMap runs the builder at most once per key, and later calls return the same
     * instance.
     */
    private static final Map<DataBaseType, ListSqlOperatorTable> tableCache = new ConcurrentHashMap<>();

    public static SqlOperatorTable get(DataBaseType dataBaseType) {
        return tableCache.computeIfAbsent(dataBaseType, type -> {
            List<SqlOperator> list = new ArrayList<>();
            // getDeclaredFields also returns the private helper fields and this map; the
            // @Additional check below filters them out.
            for (Field field : AdditionSqlOperators.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Additional.class)) {
                    try {
                        Additional additional = field.getAnnotation(Additional.class);
                        // enable defaults to true, and dbTypes defaults to DEFAULT only, so an
                        // unqualified annotation joins just the DEFAULT table. Example:
                        // get(SQLSERVER) includes FORMAT and YEAR but not REGEXP.
                        if (additional.enable() && ArrayUtils.contains(additional.dbTypes(), type)) {
                            if (additional.experimental()) {
                                FineLoggerFactory.getLogger()
                                        .warn("[STA]Experimental operator {}, {}.",
                                                field.getName(), additional.fault());
                            }
                            // The fields are static, so the object argument to Field.get is
                            // ignored.
                            list.add((SqlOperator) field.get(AdditionSqlOperators.class));
                        }
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            // An empty list is not logged but is still cached, as an empty table.
            if (list.size() > 0) {
                FineLoggerFactory.getLogger()
                        .info("[SQL-TUNING]Additional Functions and Operators of {}: ({})", type,
                                list.stream().map(SqlOperator::getName).collect(Collectors.joining(", ")));
            }
            return new ListSqlOperatorTable(Collections.unmodifiableList(list));
        });
    }

    /**
     * Infers IF's result from operands 1 and 2 only (subList(1, 3)), ignoring the boolean
     * condition. Example: IF(c, 1, 2.5) combines INTEGER and DECIMAL into DECIMAL. The operand
     * checker on IF requires exactly three operands, so the sublist is in range.
     */
    private static class TripleBindingInfer implements SqlReturnTypeInference {
        @Override
        public @Nullable RelDataType inferReturnType(SqlOperatorBinding binding) {
            return binding.getTypeFactory().leastRestrictive(binding.collectOperandTypes().subList(1, 3));
        }
    }

    /**
     * A BOOLEAN type built on the MySQL RelDataTypeSystem, held as a single shared instance.
     */
    private static class BooleanFuncType extends BasicSqlType {

        public BooleanFuncType() {
            super(DataBaseType.MYSQL.getRelDataTypeSystem(), SqlTypeName.BOOLEAN);
        }
    }
}
