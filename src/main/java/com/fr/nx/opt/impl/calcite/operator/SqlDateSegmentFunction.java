package com.fr.nx.opt.impl.calcite.operator;

import org.apache.calcite.avatica.util.TimeUnit;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlCallBinding;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.fun.SqlDatePartFunction;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.validate.SqlValidator;

/**
 * A database's own date-part function such as {@code YEAR(d)}: unlike Calcite's it is not
 * rewritten to EXTRACT, so the tuned SQL keeps the database's function, and it also takes a
 * date string.
 */
public class SqlDateSegmentFunction extends SqlDatePartFunction {

    public SqlDateSegmentFunction(String name, TimeUnit unit) {
        super(name, unit);
    }

    @Override
    public SqlNode rewriteCall(SqlValidator validator, SqlCall call) {
        return call;
    }

    @Override
    public boolean checkOperandTypes(SqlCallBinding callBinding, boolean throwOnFailure) {
        return OperandTypes.or(OperandTypes.DATETIME, OperandTypes.CHARACTER)
                .checkOperandTypes(callBinding, throwOnFailure);
    }
}
