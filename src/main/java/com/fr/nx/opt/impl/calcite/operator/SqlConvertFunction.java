package com.fr.nx.opt.impl.calcite.operator;

import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlFunctionCategory;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlTypeFamily;

/**
 * CONVERT as a plain function of two or three operands (MySQL, SQL Server, Oracle), typed as a
 * nullable string.
 */
public class SqlConvertFunction extends SqlFunction {

    public SqlConvertFunction(String name) {
        super(name, SqlKind.OTHER_FUNCTION, ReturnTypes.VARCHAR_2000_NULLABLE, null,
                OperandTypes.or(OperandTypes.ANY_ANY,
                        OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.ANY, SqlTypeFamily.ANY)),
                SqlFunctionCategory.STRING);
    }
}
