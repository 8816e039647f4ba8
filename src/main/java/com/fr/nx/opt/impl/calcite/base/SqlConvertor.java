/*
 * Converts a SQL string into a parsed form T, such as a SqlNode.
 */
package com.fr.nx.opt.impl.calcite.base;

import org.apache.calcite.sql.parser.SqlParseException;

/**
 * 将字符串形式的sql转为除了String以外的语法树之类的
 */
public interface SqlConvertor<T> {
    T convert(String sql) throws SqlParseException;
}
