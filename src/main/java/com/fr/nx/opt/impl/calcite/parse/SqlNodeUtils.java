package com.fr.nx.opt.impl.calcite.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.sql.SqlBasicCall;
import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.util.Litmus;
import org.apache.calcite.util.Util;

/**
 * Helpers for walking Calcite SQL trees.
 */
public final class SqlNodeUtils {

    private SqlNodeUtils() {
    }

    /**
     * Calls of the expression tree under root, root included, that the predicate accepts, in
     * pre-order. Sub-queries are not entered.
     */
    public static List<SqlBasicCall> find(SqlBasicCall root, Predicate<SqlBasicCall> predicate) {
        List<SqlBasicCall> found = new ArrayList<>();
        find(root, predicate, found);
        return found;
    }

    private static void find(SqlNode node, Predicate<SqlBasicCall> predicate, List<SqlBasicCall> found) {
        if (node instanceof SqlBasicCall) {
            if (predicate.test((SqlBasicCall) node)) {
                found.add((SqlBasicCall) node);
            }
            for (SqlNode operand : ((SqlBasicCall) node).getOperandList()) {
                find(operand, predicate, found);
            }
        } else if (node instanceof SqlNodeList) {
            for (SqlNode item : (SqlNodeList) node) {
                find(item, predicate, found);
            }
        }
    }

    /**
     * The identifier a node stands for: itself, an alias, the first identifier of an expression,
     * or for a list its star item if it has one, else its first item's. Null when there is none.
     */
    public static SqlIdentifier lookupSqlIdentifier(SqlNode node) {
        if (node instanceof SqlIdentifier) {
            return (SqlIdentifier) node;
        }
        if (isAliasNode(node)) {
            return ((SqlCall) node).operand(1);
        }
        if (node instanceof SqlNodeList) {
            SqlIdentifier first = null;
            for (SqlNode item : (SqlNodeList) node) {
                SqlIdentifier id = lookupSqlIdentifier(item);
                if (id != null && id.isStar()) {
                    return id;
                }
                if (first == null) {
                    first = id;
                }
            }
            return first;
        }
        List<SqlIdentifier> ids = lookupSqlIdentifiers(node);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Every identifier the node refers to, in order; the alias names of AS calls are not
     * references and are left out.
     */
    public static List<SqlIdentifier> lookupSqlIdentifiers(SqlNode node) {
        List<SqlIdentifier> ids = new ArrayList<>();
        collect(node, ids);
        return ids;
    }

    private static void collect(SqlNode node, List<SqlIdentifier> ids) {
        if (node instanceof SqlIdentifier) {
            ids.add((SqlIdentifier) node);
        } else if (node instanceof SqlNodeList) {
            for (SqlNode item : (SqlNodeList) node) {
                collect(item, ids);
            }
        } else if (isAliasNode(node)) {
            collect(getAliasSource(node), ids);
        } else if (node instanceof SqlCall) {
            for (SqlNode operand : ((SqlCall) node).getOperandList()) {
                collect(operand, ids);
            }
        }
    }

    /**
     * True for {@code expr AS alias}.
     */
    public static boolean isAliasNode(SqlNode node) {
        return node != null && node.getKind() == SqlKind.AS;
    }

    public static String getAlias(SqlNode node) {
        return Util.last(((SqlIdentifier) ((SqlCall) node).operand(1)).names);
    }

    public static SqlNode getAliasSource(SqlNode node) {
        return ((SqlCall) node).operand(0);
    }

    public static boolean isStar(SqlNode node) {
        return node instanceof SqlIdentifier && ((SqlIdentifier) node).isStar();
    }

    /**
     * A new list without the items that deeply equal an earlier one.
     */
    public static SqlNodeList distinct(SqlNodeList list) {
        SqlNodeList result = new SqlNodeList(list.getParserPosition());
        for (SqlNode node : list) {
            if (result.stream().noneMatch(kept -> kept.equalsDeep(node, Litmus.IGNORE))) {
                result.add(node);
            }
        }
        return result;
    }
}
