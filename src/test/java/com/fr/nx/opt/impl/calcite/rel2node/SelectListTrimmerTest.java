/*
 * Checks that SelectListTrimmer narrows each sub-query's select list to the columns the enclosing
 * query reads. Queries are parsed with the MySQL convertor and trimmed in place by enter. Each
 * sub-query's remaining select items are then printed as a list.
 */
package com.fr.nx.opt.impl.calcite.rel2node;

import com.fr.nx.opt.impl.calcite.base.DataBaseType;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlJoin;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlSelect;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SelectListTrimmerTest {

    @Test
    void trimsSubQueryToWhatTheOuterQueryUses() throws Exception {
        // The outer query reads s.a in its select and s.b in its WHERE, so c is dropped even
        // though the inner WHERE filters on it.
        SqlSelect select = trimmed("select s.a from (select a, b, c from t where c > 0) s where s.b > 1");
        // The FROM item is an AS call whose first operand is the sub-query itself.
        assertEquals("[a, b]", items(((SqlCall) select.getFrom()).operand(0)));
    }

    @Test
    void keepsJoinConditionColumns() throws Exception {
        SqlSelect select = trimmed("select l.a, r.x from (select a, k, b from t) l"
                + " join (select x, k, y from u) r on l.k = r.k");
        SqlJoin join = (SqlJoin) select.getFrom();
        // k stays on both sides only because the ON clause uses it; b and y are read nowhere
        // outside their sub-queries and go.
        assertEquals("[a, k]", items(((SqlCall) join.getLeft()).operand(0)));
        assertEquals("[x, k]", items(((SqlCall) join.getRight()).operand(0)));
    }

    private static SqlSelect trimmed(String sql) throws Exception {
        SqlSelect select = (SqlSelect) DataBaseType.MYSQL.getSqlConvertor().convert(sql);
        new SelectListTrimmer().enter(select);
        return select;
    }

    private static String items(SqlNode subQuery) {
        List<String> items = ((SqlSelect) subQuery).getSelectList().stream()
                .map(SqlNode::toString).collect(Collectors.toList());
        return items.toString();
    }
}
