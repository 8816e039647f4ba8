package com.fr.nx.opt.impl.calcite.rel2node;

import org.apache.calcite.sql.SqlSelect;

/**
 * 遍历Select语句树的访问器
 */
public interface SelectWalker {

  /**
   * 按照树的自顶向下遍历
   *
   * @param sqlSelect 方法入口
   */
  void enter(SqlSelect sqlSelect);
}
