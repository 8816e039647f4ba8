package com.fr.nx.opt.impl.calcite.operator;

import org.apache.calcite.sql.SqlBinaryOperator;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.InferTypes;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;

/**
 * MySQL's infix {@code a REGEXP b} and {@code a NOT REGEXP b}, with LIKE's precedence.
 */
public class SqlRegExpOperator extends SqlBinaryOperator {

    public static final SqlRegExpOperator REGEXP = new SqlRegExpOperator("REGEXP");
    public static final SqlRegExpOperator NOT_REGEXP = new SqlRegExpOperator("NOT REGEXP");

    private SqlRegExpOperator(String name) {
        super(name, SqlKind.OTHER, 32, true, ReturnTypes.BOOLEAN_NULLABLE, InferTypes.FIRST_KNOWN,
                OperandTypes.STRING_STRING);
    }
}
