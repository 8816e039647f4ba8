package com.fr.nx.opt.impl.calcite.operator;

import org.apache.calcite.sql.SqlAsOperator;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlWriter;
import org.apache.calcite.sql.type.InferTypes;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;

/**
 * A simple custom operator for the ":=" form, which marks the value of a variable, as used in MySQL queries
 * to assign a value inside a subquery and read the variable elsewhere in the statement.
 * It is unparsed as "operand(1) := operand(0)".
 */
public class AssignmentOperator extends SqlAsOperator {

    /**
     * Precedence 20, left-associative. Package-private, so the shared instance is
     * AdditionSqlOperators.ASSIGNMENT.
     */
    AssignmentOperator() {
        super(":=", SqlKind.ARGUMENT_ASSIGNMENT, 20, true,
                ReturnTypes.ARG0, InferTypes.RETURN_TYPE, OperandTypes.ANY_IGNORE);
    }

    @Override
    public void unparse(
            SqlWriter writer,
            SqlCall call,
            int leftPrec,
            int rightPrec) {
        // Operands are written in reverse order, so the variable (operand 1) appears on the left
        // of the keyword.
        call.operand(1).unparse(writer, leftPrec, getLeftPrec());
        writer.keyword(getName());
        call.operand(0).unparse(writer, getRightPrec(), rightPrec);
    }

    /**
     * No operand has to be scalar, so a subquery can supply the assigned value.
     */
    @Override
    public boolean argumentMustBeScalar(int ordinal) {
        return false;
    }
}
