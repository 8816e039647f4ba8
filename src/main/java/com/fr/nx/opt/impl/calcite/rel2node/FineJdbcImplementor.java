/*
 * Converts a relational node to SQL by always sending it through the inherited per-input path as
 * input 0, rather than dispatching on the node's own type.
 */
package com.fr.nx.opt.impl.calcite.rel2node;

import org.apache.calcite.adapter.java.JavaTypeFactory;
import org.apache.calcite.adapter.jdbc.JdbcImplementor;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.rel2sql.SqlImplementor;
import org.apache.calcite.sql.SqlDialect;

/**
 * 直接以节点作为第0个输入进行访问的JdbcImplementor
 */
public class FineJdbcImplementor extends JdbcImplementor {


  public FineJdbcImplementor(SqlDialect dialect, JavaTypeFactory typeFactory) {
    super(dialect, typeFactory);
  }

  @Override
  public SqlImplementor.Result visit(RelNode e) {
    // Ordinal 0 treats e as the sole input, so the Result comes from the parent's visitInput
    // handling.
    return visitInput(e, 0);
  }

}
