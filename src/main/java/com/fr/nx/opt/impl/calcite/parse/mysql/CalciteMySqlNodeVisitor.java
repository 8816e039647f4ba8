package com.fr.nx.opt.impl.calcite.parse.mysql;

import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.fr.nx.opt.impl.calcite.operator.AdditionSqlOperators;
import com.fr.nx.opt.impl.calcite.operator.SqlRegExpOperator;

import java.lang.reflect.Field;

import org.apache.calcite.sql.SqlBasicCall;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.parser.SqlParserPos;

/**
 * Druid's MySQL-to-Calcite visitor, plus {@code REGEXP} and {@code NOT REGEXP}, which Druid's
 * visitor does not support.
 */
public class CalciteMySqlNodeVisitor extends com.alibaba.druid.support.calcite.CalciteMySqlNodeVisitor {

    /**
     * Druid keeps the converted node in a private field that its own visits read directly.
     */
    private static final Field SQL_NODE;

    static {
        try {
            SQL_NODE = com.alibaba.druid.support.calcite.CalciteMySqlNodeVisitor.class.getDeclaredField("sqlNode");
            SQL_NODE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean visit(SQLBinaryOpExpr x) {
        SQLBinaryOperator operator = x.getOperator();
        if (operator != SQLBinaryOperator.RegExp && operator != SQLBinaryOperator.NotRegExp) {
            return super.visit(x);
        }
        SqlNode call = new SqlBasicCall(
                operator == SQLBinaryOperator.RegExp ? SqlRegExpOperator.REGEXP : SqlRegExpOperator.NOT_REGEXP,
                new SqlNode[]{convertToSqlNode(x.getLeft()), convertToSqlNode(x.getRight())},
                SqlParserPos.ZERO);
        try {
            SQL_NODE.set(this, call);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /**
     * Druid builds COUNT with Calcite's standard operator, which the database type's list operator
     * table does not find for a column operand; {@link AdditionSqlOperators#COUNT} needs no lookup.
     */
    @Override
    public boolean visit(SQLAggregateExpr x) {
        boolean result = super.visit(x);
        try {
            SqlCall call = (SqlCall) SQL_NODE.get(this);
            SqlCall aggregate = x.getOver() == null ? call : call.operand(0);
            if (aggregate.getOperator() == SqlStdOperatorTable.COUNT) {
                ((SqlBasicCall) aggregate).setOperator(AdditionSqlOperators.COUNT);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Converts nested nodes with this visitor rather than Druid's.
     */
    @Override
    protected SqlNode convertToSqlNode(SQLObject ast) {
        if (ast == null) {
            return null;
        }
        CalciteMySqlNodeVisitor visitor = new CalciteMySqlNodeVisitor();
        ast.accept(visitor);
        return visitor.getSqlNode();
    }
}
