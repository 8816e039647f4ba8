/*
 * Checks that the Oracle converter turns Oracle SQL into Calcite parse trees of the expected
 * shape. It covers a join with aliases and filters, and an ordered query over a derived table with
 * an IN subquery.
 */
package com.fr.nx.opt.impl.calcite.base;

import org.apache.calcite.sql.SqlBasicCall;
import org.apache.calcite.sql.SqlJoin;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlOrderBy;
import org.apache.calcite.sql.SqlSelect;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * Oracle SQL through Druid's Oracle parser and the Oracle visitor.
 */
class DataBaseTypeTest {

    @Test
    void oracleJoin() throws Exception {
        SqlNode node = DataBaseType.ORACLE.getSqlConvertor()
                .convert("select e.name, d.name from emp e join dept d on e.dept_id = d.id where e.salary > 100");
        SqlSelect select = assertInstanceOf(SqlSelect.class, node);
        SqlJoin join = assertInstanceOf(SqlJoin.class, select.getFrom());
        // The alias e makes the left join operand an AS call rather than a bare identifier.
        assertEquals(SqlKind.AS, join.getLeft().getKind());
        assertEquals(SqlKind.EQUALS, join.getCondition().getKind());
        assertEquals(SqlKind.GREATER_THAN, select.getWhere().getKind());
    }

    @Test
    void oracleSubQuery() throws Exception {
        SqlNode node = DataBaseType.ORACLE.getSqlConvertor().convert("select x.id from (select id, name from emp"
                + " where rownum <= 10) x where x.id in (select id from dept) order by x.id");
        // ORDER BY wraps the select in SqlOrderBy, so the select is read from its query field. The
        // rownum filter in the inner query converts without error.
        SqlSelect select = assertInstanceOf(SqlSelect.class, ((SqlOrderBy) node).query);
        SqlBasicCall from = assertInstanceOf(SqlBasicCall.class, select.getFrom());
        assertEquals(SqlKind.AS, from.getKind());
        // Operand 0 of the AS call is the derived table itself.
        assertInstanceOf(SqlSelect.class, from.operand(0));
        assertEquals(SqlKind.IN, select.getWhere().getKind());
        // Operand 1 of IN is the subquery on dept.
        assertInstanceOf(SqlSelect.class, ((SqlBasicCall) select.getWhere()).operand(1));
    }
}
