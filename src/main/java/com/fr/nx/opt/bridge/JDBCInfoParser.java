/*
 * Turns a JDBCDatabaseConnection into a URLParser.Endpoint in two steps. A URL parser, chosen by
 * database type, reads the connection URL. A per-type Supplementation then fills in what that URL
 * does not carry, such as the schema.
 */
package com.fr.nx.opt.bridge;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.nx.opt.bridge.url.URLParser;
import com.fr.nx.opt.bridge.url.URLParserFactory;
import com.fr.nx.opt.util.STAUtils;
import com.fr.stable.StringUtils;

import java.util.Arrays;

public class JDBCInfoParser {

    /**
     * 解析连接信息
     *
     * @param connection JDBC数据库连接信息
     * @return JDBC指向端点信息
     */
    public static URLParser.Endpoint parse(JDBCDatabaseConnection connection) {
        String dbType = STAUtils.getDBType(connection);
        // A null type means STAUtils did not recognise the connection, so parsing stops with an
        // IllegalArgumentException that names the URL.
        if (null == dbType) {
            throw new IllegalArgumentException(StringUtils.messageFormat("{} is not thought a jdbc connection.", connection.getURL()));
        }
        URLParser.Endpoint endpoint = URLParserFactory.find(dbType).parse(connection.getURL());
        // The same type string selects the supplementation, matched case-insensitively against the
        // enum names. For example, "oracle" picks ORACLE, and any other name falls back to
        // DEFAULT.
        return Supplementation.of(dbType).supplement(endpoint, connection);
    }

    /**
     * 允许个别数据库连接缺少的信息方法
     */
    enum Supplementation {

        /**
         * oracle数据库的schema与账号一致，并且为大写
         */
        ORACLE {
            @Override
            public URLParser.Endpoint supplement(URLParser.Endpoint endpoint, JDBCDatabaseConnection connection) {
                // Overwrites any schema parsed from the URL with the upper-cased user name, e.g.
                // user "scott" gives schema "SCOTT"; this requires a non-null user.
                endpoint.setSchema(connection.getUser().toUpperCase());
                return endpoint;
            }
        },
        /**
         * sqlserver数据库的schema默认为dbo
         */
        SQLSERVER {
            @Override
            public URLParser.Endpoint supplement(URLParser.Endpoint endpoint, JDBCDatabaseConnection connection) {
                endpoint.setSchema("dbo");
                return endpoint;
            }
        },
        /**
         * 默认方法，不做补充
         */
        DEFAULT;

        public URLParser.Endpoint supplement(URLParser.Endpoint endpoint, JDBCDatabaseConnection connection) {
            return endpoint;
        }

        public static Supplementation of(String name) {
            return Arrays.stream(values()).filter(supplementation -> supplementation.name().equalsIgnoreCase(name))
                    .findAny()
                    .orElse(DEFAULT);
        }
    }
}
