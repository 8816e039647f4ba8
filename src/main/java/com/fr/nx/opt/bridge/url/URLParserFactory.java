package com.fr.nx.opt.bridge.url;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.util.STAUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a Factory for {@link URLParser}
 *
 */
public class URLParserFactory {
    private static final URLParser DEFAULT = new DefaultURLParser();

    /**
     * Keys are compared to the database type exactly, case included.
     */
    private static final Map<String, URLParser> URL_PARSERS = new ConcurrentHashMap<>();

    static {
        // SQL Server URLs carry a database name, which is stored as the catalog.
        URL_PARSERS.put("sqlserver", new DefaultURLParser() {
            @Override
            public URLQualifyMode qualifyMode() {
                return URLQualifyMode.DATABASE;
            }
        });

        // For Oracle the qualifier names an instance, and parse stores neither schema nor catalog
        // for it.
        URL_PARSERS.put("oracle", new DefaultURLParser() {
            @Override
            public URLQualifyMode qualifyMode() {
                return URLQualifyMode.INSTANCE;
            }
        });
    }

    /**
     * find an proper {@code URLParser} for {@code JDBCDatabaseConnection}
     *
     * @param conn a {@code JDBCDatabaseConnection}
     * @return a {@code URLParser}
     */
    public static URLParser find(JDBCDatabaseConnection conn) {
        return find(STAUtils.getDBType(conn));
    }

    /**
     * find an proper {@code URLParser} for database type
     *
     * @param dbType database type
     * @return a {@code URLParser}
     */
    public static URLParser find(String dbType) {
        FineLoggerFactory.getLogger().debug("[SQL-TUNING]Get Parser by {}." ,dbType);
        // An unregistered type falls back to the shared default parser, never to null.
        return URL_PARSERS.getOrDefault(dbType, DEFAULT);
    }
}
