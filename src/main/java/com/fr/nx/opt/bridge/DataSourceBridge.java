/*
 * Adapts a JDBCDatabaseConnection into a javax.sql.DataSource and renders template parameters in
 * text, through one lazily created shared instance. The DataSource opens a fresh connection on
 * each getConnection() call by delegating to the wrapped connection object, and it wraps any
 * failure in SQLException. Its only state is a replaceable log writer. The rendering helpers pass
 * text to TemplateUtils with an empty parameter map. The non-throwing variant logs a failure and
 * falls back to the input unchanged.
 */
package com.fr.nx.opt.bridge;

import com.fr.base.TemplateUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.log.FineLoggerFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

public class DataSourceBridge {

    /**
     * The JVM initialises InstanceHolder on first access, so the instance is created lazily and
     * only once, with no explicit locking.
     */
    public static DataSourceBridge getInstance() {
        return InstanceHolder.instance;
    }


    @NotNull
    public DataSource getDataSourceFromDatabaseConnection(JDBCDatabaseConnection connection) throws Exception {
        return new DataSource() {
            // Starts out writing to standard output, and setLogWriter replaces it; nothing else in
            // this class writes to it.
            private PrintWriter logWriter = new PrintWriter(System.out);

            @Override
            public Connection getConnection() throws SQLException {
                try {
                    return connection.createConnection();
                } catch (Exception e) {
                    throw new SQLException(e);
                }
            }

            // Only the no-argument getConnection is usable. This overload, both login-timeout
            // methods and getParentLogger throw UnsupportedOperationException.
            @Override
            public Connection getConnection(String username, String password) throws SQLException {
                throw new UnsupportedOperationException();
            }

            @Override
            public <T> T unwrap(Class<T> iface) throws SQLException {
                return null;
            }

            @Override
            public boolean isWrapperFor(Class<?> iface) throws SQLException {
                return false;
            }

            @Override
            public PrintWriter getLogWriter() throws SQLException {
                return logWriter;
            }

            @Override
            public void setLogWriter(PrintWriter out) throws SQLException {
                this.logWriter = out;
            }

            @Override
            public void setLoginTimeout(int seconds) throws SQLException {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getLoginTimeout() throws SQLException {
                throw new UnsupportedOperationException();
            }

            @Override
            public Logger getParentLogger() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public String renderAttribute(String attr) {
        return renderWithOutException(attr);
    }


    private String createKey(String url, String schema, String userName, String pwd, DBCPConnectionPoolAttr poolAttr) {
        // Concatenates the fields with no separator except '&' after the schema; a null pool
        // attribute appends the text "null".
        return url + schema + "&" + userName + pwd + ((poolAttr == null) ? null : poolAttr.toValueListString());
    }

    public static String render(String text) throws Exception {
        return TemplateUtils.renderParameter4Tpl(text, Collections.emptyMap());
    }


    public static String renderWithOutException(String text) {
        try {
            // Null text returns null without calling render. If render throws, the error is logged
            // and the original text is returned instead of the exception.
            return text != null ? render(text) : null;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return text;
        }
    }


    private static final class InstanceHolder {
        static final DataSourceBridge instance = new DataSourceBridge();
    }
}
