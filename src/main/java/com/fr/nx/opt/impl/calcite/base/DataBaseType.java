/*
 * Holds, for each supported database, the Calcite settings used to turn its SQL text into a
 * SqlNode, validate it and print it back: the output dialect, the operator table, the
 * string-to-tree convertor, the conformance and the parser config. MySQL and Oracle parse with the
 * Druid parser and then convert the Druid tree through a visitor, while SQL Server and DEFAULT go
 * straight through Calcite's own parser. Methods that a constant does not override fall back to
 * the shared bodies at the end of the enum, which give only the standard operators, no cache
 * handling and no text rewriting.
 */
package com.fr.nx.opt.impl.calcite.base;

import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.dialect.mysql.parser.MySqlStatementParser;
import com.alibaba.druid.sql.dialect.oracle.parser.OracleStatementParser;
import com.alibaba.druid.sql.parser.SQLParserFeature;
import com.alibaba.druid.sql.parser.SQLStatementParser;
import com.fr.nx.opt.impl.calcite.operator.AdditionSqlOperators;
import com.fr.nx.opt.impl.calcite.operator.FineOperators;
import com.fr.nx.opt.impl.calcite.parse.mysql.CalciteMySqlNodeVisitor;
import com.fr.nx.opt.impl.calcite.parse.oracle.CalciteOracleNodeVisitor;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.calcite.avatica.util.Casing;
import org.apache.calcite.config.Lex;
import org.apache.calcite.rel.type.RelDataTypeSystem;
import org.apache.calcite.sql.SqlDialect;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlOperatorTable;
import org.apache.calcite.sql.dialect.AnsiSqlDialect;
import org.apache.calcite.sql.dialect.MssqlSqlDialect;
import org.apache.calcite.sql.dialect.MysqlSqlDialect;
import org.apache.calcite.sql.dialect.OracleSqlDialect;
import org.apache.calcite.sql.fun.SqlLibrary;
import org.apache.calcite.sql.parser.SqlParser;
import org.apache.calcite.sql.validate.SqlConformance;
import org.apache.calcite.sql.validate.SqlConformanceEnum;
import org.apache.calcite.sql2rel.SqlRexConvertletTable;
import org.apache.calcite.sql2rel.StandardConvertletTable;

public enum DataBaseType implements Serializable {

    MYSQL("Mysql") {
        @Override
        public SqlDialect getDialect() {
            // A new anonymous dialect is built on every call, so callers do not share one dialect
            // instance.
            return new MysqlSqlDialect(MysqlSqlDialect.DEFAULT_CONTEXT) {
                @Override
                public void quoteStringLiteral(StringBuilder buf, String charsetName, String val) {
                    buf.append(literalQuoteString);
                    buf.append(
                            val
                                    .replace(literalEndQuoteString, literalEscapedQuote)
                    );
                    buf.append(literalEndQuoteString);
                }

                @Override
                public SqlConformance getConformance() {
                    // Repeat the expression in HAVING: an alias such as EXPR$1 would fail there, because
                    // the select-list trimming drops the aggregate that the alias names.
                    return SqlConformanceEnum.DEFAULT;
                }
            };
        }

        @Override
        public SqlOperatorTable sqlOperatorTable() {
            // Builds the table from the MySQL-specific extra operators plus Calcite's STANDARD and
            // MYSQL function libraries, so MySQL-only functions resolve during validation.
            return FineOperators.create().with(
                    AdditionSqlOperators.get(MYSQL))
                    .with(SqlLibrary.STANDARD, SqlLibrary.MYSQL)
                    .toTable();
        }

        @Override
        public SqlConvertor<SqlNode> getSqlConvertor() {
            return sql -> {
                // IgnoreNameQuotes has Druid drop identifier quotes while parsing, and
                // KeepSourceLocation keeps the source positions on the parsed nodes.
                SQLStatementParser parser = new MySqlStatementParser(
                        sql
                        , SQLParserFeature.IgnoreNameQuotes
                        , SQLParserFeature.KeepSourceLocation
                );
                // Only a single SELECT is accepted: any other statement kind fails here with a
                // ClassCastException, which is not a SqlParseException.
                SQLSelectStatement stmt = (SQLSelectStatement) parser.parseStatement();
                CalciteMySqlNodeVisitor calciteMySqlNodeVisitor = new CalciteMySqlNodeVisitor();
                // The visitor must walk the statement before getSqlNode is read, because the node
                // is produced during the visit.
                calciteMySqlNodeVisitor.visit(stmt);
                return calciteMySqlNodeVisitor.getSqlNode();
            };
        }

        @Override
        public SqlConformance getSqlConformance() {
            // Kept equal to the conformance in getParserConfig, so parsing and validation accept
            // the same MySQL syntax.
            return SqlConformanceEnum.MYSQL_5;
        }

        @Override
        public SqlParser.Config getParserConfig() {
            return SqlParser.config()
                    .withLex(Lex.MYSQL)
                    .withCaseSensitive(false)
                    .withConformance(SqlConformanceEnum.MYSQL_5);
        }

        @Override
        public void excludeCache(Connection con) {
            // 关闭当前会话的查询缓存，失败时忽略
            try (Statement statement = con.createStatement()) {
                // The setting lasts for the whole session, so later queries on the same connection
                // also skip the query cache.
                statement.execute("SET SESSION query_cache_type = 0");
            } catch (SQLException ignored) {
            }
        }

        @Override
        public String extraTrim(String sql) {
            // The patterns hold no regex metacharacters, so they match literally and are
            // case-sensitive: "SELECT `IF`(a>1,1,0)" becomes "SELECT IF(a>1,1,0)", while "`if`" is
            // left as it is.
            sql = sql.replaceAll("`IF`", "IF");
            sql = sql.replaceAll("`LISTAGG`", "LISTAGG");
            return sql;
        }
    }, ORACLE("Oracle") {
        @Override
        public SqlDialect getDialect() {
            return new OracleSqlDialect(OracleSqlDialect.DEFAULT_CONTEXT) {
                @Override
                public void quoteStringLiteral(StringBuilder buf, String charsetName, String val) {
                    buf.append(literalQuoteString);
                    buf.append(val.replace(literalEndQuoteString, literalEscapedQuote));
                    buf.append(literalEndQuoteString);
                }
            };
        }

        @Override
        public SqlOperatorTable sqlOperatorTable() {
            // Same scheme as MySQL, using the Oracle-specific extra operators and the ORACLE
            // function library.
            return FineOperators.create().with(
                    AdditionSqlOperators.get(ORACLE))
                    .with(SqlLibrary.STANDARD, SqlLibrary.ORACLE)
                    .toTable();
        }

        @Override
        public SqlConvertor<SqlNode> getSqlConvertor() {
            return sql -> {
                // Same Druid route as MySQL, with the Oracle parser and an Oracle visitor;
                // non-SELECT input fails at the cast.
                SQLStatementParser parser = new OracleStatementParser(
                        sql
                        , SQLParserFeature.IgnoreNameQuotes
                        , SQLParserFeature.KeepSourceLocation
                );
                SQLSelectStatement stmt = (SQLSelectStatement) parser.parseStatement();
                CalciteOracleNodeVisitor calciteOracleNodeVisitor = new CalciteOracleNodeVisitor();
                calciteOracleNodeVisitor.visit(stmt);
                return calciteOracleNodeVisitor.getSqlNode();
            };
        }

        @Override
        public SqlConformance getSqlConformance() {
            return SqlConformanceEnum.ORACLE_10;
        }

        @Override
        public SqlParser.Config getParserConfig() {
            return SqlParser.config()
                    .withLex(Lex.ORACLE)
                    .withCaseSensitive(false)
                    .withConformance(SqlConformanceEnum.ORACLE_10);
        }
    }, SQLSERVER("SQL Server") {
        @Override
        public SqlDialect getDialect() {
            return new MssqlSqlDialect(MssqlSqlDialect.DEFAULT_CONTEXT){
                @Override
                public void quoteStringLiteral(StringBuilder buf, String charsetName, String val) {
                    buf.append(literalQuoteString);
                    buf.append(val.replace(literalEndQuoteString, literalEscapedQuote));
                    buf.append(literalEndQuoteString);
                }
            };
        }

        @Override
        public SqlConvertor<SqlNode> getSqlConvertor() {
            return sql -> {
                // Builds its own config instead of calling getParserConfig, keeping the case of
                // both quoted and unquoted identifiers and taking conformance from
                // getSqlConformance; parseQuery accepts only a query, not other statement kinds.
                return SqlParser.create(sql,
                        SqlParser.Config.DEFAULT
                                .withCaseSensitive(false)
                                .withLex(Lex.SQL_SERVER)
                                .withConformance(getSqlConformance())
                                .withQuotedCasing(Casing.UNCHANGED)
                                .withUnquotedCasing(Casing.UNCHANGED)).parseQuery();
            };
        }

        @Override
        public SqlConformance getSqlConformance() {
            return SqlConformanceEnum.SQL_SERVER_2008;
        }

        @Override
        public SqlOperatorTable sqlOperatorTable() {
            // 获取Sql Server内置函数
            return FineOperators.create()
                    .with(AdditionSqlOperators.get(SQLSERVER))
                    .with(SqlLibrary.STANDARD)
                    .toTable();
        }

        @Override
        public SqlParser.Config getParserConfig() {
            return SqlParser.config()
                    .withLex(Lex.SQL_SERVER)
                    .withCaseSensitive(false)
                    .withConformance(SqlConformanceEnum.SQL_SERVER_2008);
        }
    }, DEFAULT("Default") {
        @Override
        public SqlDialect getDialect() {
            // Returns the shared ANSI dialect instance instead of building a new one.
            return AnsiSqlDialect.DEFAULT;
        }

        /**
         * 使用calcite的parser做最基本的 sql转换
         */
        @Override
        public SqlConvertor<SqlNode> getSqlConvertor() {
            return sql -> {
                // parseStmt also accepts non-query statements such as DML, unlike the SQL Server
                // convertor's parseQuery.
                return SqlParser.create(sql, getParserConfig()).parseStmt();
            };
        }

        @Override
        public SqlConformance getSqlConformance() {
            return SqlConformanceEnum.DEFAULT;
        }

        @Override
        public RelDataTypeSystem getRelDataTypeSystem() {
            // Overridden so that the type system does not depend on the dialect; the base version
            // would ask getDialect for it.
            return RelDataTypeSystem.DEFAULT;
        }

        @Override
        public SqlParser.Config getParserConfig() {
            return SqlParser.config()
                    .withLex(Lex.JAVA)
                    .withCaseSensitive(false)
                    .withConformance(SqlConformanceEnum.DEFAULT);
        }
    };

    /**
     * Display name, for example "SQL Server" for SQLSERVER.
     */
    private final String literalName;

    DataBaseType(String literalName) {
        this.literalName = literalName;
    }

    public String getLiteralName() {
        return this.literalName;
    }

    public abstract SqlDialect getDialect();

    /**
     * Standard operators only; DEFAULT is the one constant that uses this body.
     */
    public SqlOperatorTable sqlOperatorTable() {
        return FineOperators.create().with(
                SqlLibrary.STANDARD)
                .toTable();
    }

    /**
     * No constant overrides this, so every type uses Calcite's standard convertlets when building
     * relational expressions.
     */
    public SqlRexConvertletTable sqlRexConvertletTable() {
        return StandardConvertletTable.INSTANCE;
    }

    public abstract SqlConvertor<SqlNode> getSqlConvertor();


    public abstract SqlConformance getSqlConformance();

    public RelDataTypeSystem getRelDataTypeSystem() {
        // Used by MYSQL, ORACLE and SQLSERVER, each of which builds a fresh dialect per call just
        // to read its type system.
        return getDialect().getTypeSystem();
    }

    public abstract SqlParser.Config getParserConfig();

    /**
     * No-op for every type except MYSQL.
     */
    public void excludeCache(Connection con) {

    }

    /**
     * Returns the SQL unchanged for every type except MYSQL.
     */
    public String extraTrim(String sql) {
        return sql;
    }

}
