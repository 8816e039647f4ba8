package com.fr.nx.opt.impl.calcite.parse.oracle;

import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectJoin;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectQueryBlock;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectSubqueryTableSource;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectTableReference;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleASTVisitor;
import com.fr.nx.opt.impl.calcite.parse.mysql.CalciteMySqlNodeVisitor;

import org.apache.calcite.sql.SqlNode;

/**
 * Turns a Druid Oracle SELECT into a Calcite node. Oracle nodes call back the Oracle visitor
 * methods, which are routed here to the generic conversions of the MySQL visitor.
 */
public class CalciteOracleNodeVisitor extends CalciteMySqlNodeVisitor implements OracleASTVisitor {

    @Override
    public boolean visit(OracleSelectJoin x) {
        return visit((SQLJoinTableSource) x);
    }

    @Override
    public boolean visit(OracleSelectTableReference x) {
        return visit((SQLExprTableSource) x);
    }

    @Override
    public boolean visit(OracleSelectSubqueryTableSource x) {
        return visit((SQLSubqueryTableSource) x);
    }

    @Override
    public boolean visit(OracleSelectQueryBlock x) {
        return visit((SQLSelectQueryBlock) x);
    }

    /**
     * Converts nested nodes with an Oracle visitor, as Oracle nodes require.
     */
    @Override
    protected SqlNode convertToSqlNode(SQLObject ast) {
        if (ast == null) {
            return null;
        }
        CalciteOracleNodeVisitor visitor = new CalciteOracleNodeVisitor();
        ast.accept(visitor);
        return visitor.getSqlNode();
    }
}
