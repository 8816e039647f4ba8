/*
 * Trims the select lists of aliased subqueries to the fields that the enclosing selects actually
 * use, working top-down from one SqlSelect. For each aliased subquery found in a FROM clause,
 * directly or under joins, enterSelect gathers identifiers from the parent's select list, join
 * conditions, ORDER BY, WHERE, HAVING and GROUP BY. It merges them into the shared
 * upperReferredFields, records the alias, and re-enters. enter then removes the subquery's select
 * items that upperReferred cannot match, and continues into its FROM. The outermost select passed
 * to enter is never trimmed because alias is still null then. The instance keeps its accumulated
 * state after the walk ends.
 */
package com.fr.nx.opt.impl.calcite.rel2node;

import com.fr.nx.opt.impl.calcite.parse.SqlNodeUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlJoin;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.SqlSelect;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.jetbrains.annotations.NotNull;

/**
 * Select语句字段名订正工具
 * <pre>
 *   按外层查询引用的字段, 裁剪内层子查询的SelectList
 * </pre>
 */
public class SelectListTrimmer implements SelectWalker {


  /**
   * Only grows: each visited subquery adds its parent's references and the list is then replaced
   * by its de-duplicated form, so references from outer levels and from sibling join branches stay
   * in play for deeper levels.
   */
  private SqlNodeList upperReferredFields = new SqlNodeList(SqlParserPos.ZERO);

  /**
   * Alias under which the next trimmed select is exposed; overwritten on each descent into an
   * aliased subquery.
   */
  private String alias = null;

  @Override
  public void enter(SqlSelect sqlSelect) {
    // 自顶向下遍历
    // SqlSelect记录了别名
    // 如果握有别名, 按上层引用的字段裁剪自身SelectList
    if (upperReferredFields != null && alias != null) {
      doTrimSelectList(sqlSelect);
    }
    // Passing null join identifiers means a FROM that is a plain aliased subquery only uses the
    // parent's clauses; a table or other node ends the descent.
    enterNode(sqlSelect, sqlSelect.getFrom(), null);
  }

  /**
   * Leaves the select list unchanged when nothing is referenced, or when the identifier
   * lookupSqlIdentifier finds in the list is a star.
   */
  private void doTrimSelectList(SqlSelect sqlSelect) {
    SqlNodeList selectList = sqlSelect.getSelectList();
    if (upperReferredFields.isEmpty() || SqlNodeUtils.lookupSqlIdentifier(selectList).isStar()) {
      return;
    }
    // 寻找被引用的字段
    SqlNodeList newSelectList = new SqlNodeList(selectList.getParserPosition());
    for (SqlNode sqlNode : selectList) {
      if (upperReferred(alias, sqlNode)) {
        newSelectList.add(sqlNode);
      }
    }
    // Mutates the SqlSelect in place, so the caller's tree is changed.
    sqlSelect.setSelectList(newSelectList);
  }


  /**
   * An alias over a SqlSelect goes to enterSelect with that alias, and a SqlJoin goes to
   * enterJoin; an alias over anything else and all other node kinds stop the walk.
   */
  private void enterNode(SqlSelect root, SqlNode sqlNode, Set<SqlIdentifier> upperJoinConditions) {
    if (SqlNodeUtils.isAliasNode(sqlNode)) {
      String alias = SqlNodeUtils.getAlias(sqlNode);
      SqlNode source = SqlNodeUtils.getAliasSource(sqlNode);
      if (source instanceof SqlSelect) {
        enterSelect(root, (SqlSelect) source, alias, upperJoinConditions);
      }
    } else if (sqlNode instanceof SqlJoin) {
      enterJoin(root, (SqlJoin) sqlNode);
    }
  }

  private void enterJoin(SqlSelect root, SqlJoin join) {
    SqlNode left = join.getLeft();
    SqlNode right = join.getRight();
    // Includes conditions of joins nested on the left side, so identifiers from outer ON clauses
    // reach every subquery beneath.
    List<SqlNode> conditions = getJoinConditions(join);
    // 回溯查找SqlJoin上SqlIdentifier来自于哪个Table
    Set<SqlIdentifier> identifiers = new HashSet<>();
    for (SqlNode condition : conditions) {
      identifiers.addAll(SqlNodeUtils.lookupSqlIdentifiers(condition));
    }
    // Both sides get the same identifier set, so a column used in any collected ON clause is kept
    // in whichever subquery exposes it.
    enterNode(root, left, identifiers);
    enterNode(root, right, identifiers);
  }

  /**
   * Recurses only down the left branch, either into a nested SqlJoin or through an aliased
   * SqlSelect whose FROM is a join. For ((a JOIN b ON c1) JOIN d ON c2) the result is [c2, c1]. A
   * join without a condition adds nothing of its own.
   */
  private List<SqlNode> getJoinConditions(SqlJoin sqlJoin) {
    List<SqlNode> joinConditions = new ArrayList<>();
    if (sqlJoin.getCondition() != null) {
      // 自己持有Join条件
      joinConditions.add(sqlJoin.getCondition());
    }
    // 考虑左子节点
    SqlNode left = sqlJoin.getLeft();
    if (SqlNodeUtils.isAliasNode(left)) {
      SqlNode leftSource = SqlNodeUtils.getAliasSource(left);
      if (leftSource instanceof SqlSelect) {
        SqlNode from = ((SqlSelect) leftSource).getFrom();
        if (from instanceof SqlJoin) {
          joinConditions.addAll(getJoinConditions((SqlJoin) from));
        }
      }
    } else if (left instanceof SqlJoin) {
      joinConditions.addAll(getJoinConditions((SqlJoin) left));
    }
    return joinConditions;
  }


  /**
   * root is the enclosing select whose clauses decide what the subquery must keep; select is the
   * subquery itself, which becomes the next root inside enter.
   */
  private void enterSelect(SqlSelect root, @NotNull SqlSelect select, @NotNull String alias,
                           Collection<? extends SqlNode> upperJoinConditions) {
    // 查找被引用的字段
    SqlNodeList upperReferredFields = new SqlNodeList(SqlParserPos.ZERO);
    // select list 引用的字段
    upperReferredFields.addAll(SqlNodeUtils.lookupSqlIdentifiers(root.getSelectList()));
    if (upperJoinConditions != null) {
      upperReferredFields.addAll(upperJoinConditions);
    }
    // order list引用的字段
    if (root.hasOrderBy()) {
      upperReferredFields.addAll(SqlNodeUtils.lookupSqlIdentifiers(root.getOrderList()));
    }
    // where引用的字段
    if (root.hasWhere()) {
      upperReferredFields.addAll(SqlNodeUtils.lookupSqlIdentifiers(root.getWhere()));
    }
    // having引用的字段
    if (root.getHaving() != null) {
      upperReferredFields.addAll(SqlNodeUtils.lookupSqlIdentifiers(root.getHaving()));
    }
    // group list引用的字段
    if (root.getGroup() != null) {
      upperReferredFields.addAll(SqlNodeUtils.lookupSqlIdentifiers(root.getGroup()));
    }
    // Star identifiers are dropped before merging so that they never reach the shared list.
    List<SqlNode> finaList = upperReferredFields.stream().filter(e -> !SqlNodeUtils.isStar(e))
      .collect(Collectors.toList());
    this.upperReferredFields.addAll(finaList);
    this.upperReferredFields = SqlNodeUtils.distinct(this.upperReferredFields);
    this.alias = alias;
    // Recursion happens here, after alias is set, so doTrimSelectList sees this subquery's alias.
    enter(select);
  }

  /**
   * 判断是否被上层引用
   */
  private boolean upperReferred(String alias, SqlNode current) {
    if (upperReferredFields == null) {
      return false;
    }
    for (SqlNode e : upperReferredFields) {
      // Each entry is reduced to one identifier before comparing names.
      SqlIdentifier id = SqlNodeUtils.lookupSqlIdentifier(e);
      ImmutableList<String> names = null;
      // An identifier item is compared as [alias, last name part]: item x.amount under alias t
      // becomes [t, amount]. An aliased item is compared as [alias, its alias]. Other items get no
      // names and are never kept.
      if (current instanceof SqlIdentifier) {
        names = ImmutableList.<String>builder()
          .add(alias, ((SqlIdentifier) current).names.get(((SqlIdentifier) current).names.size() - 1)).build();
      } else if (SqlNodeUtils.isAliasNode(current)) {
        String currentAlias = SqlNodeUtils.getAlias(current);
        names = ImmutableList.<String>builder().add(alias, currentAlias).build();
      }
      if (names == null) {
        continue;
      }
      // Matches on the full name or on the last part alone. Reference t.amount keeps [t, amount],
      // and so does u.amount or a bare amount, because the last parts agree.
      if (id.names.equals(names) || id.names.get(id.names.size() - 1).equals(names.get(names.size() - 1))) {
        return true;
      }
    }
    return false;
  }
}
