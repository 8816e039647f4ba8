package com.fr.nx.opt.bridge.url;

/**
 * Reads the endpoint (type, host, port, catalog, schema) out of a {@code jdbc-url}.
 */
public interface URLParser {

    Endpoint parse(String url);

    /**
     * What the database part of the URL names; a schema unless a parser says otherwise.
     */
    default URLQualifyMode qualifyMode() {
        return URLQualifyMode.SCHEMA;
    }

    /**
     * What the database part of a URL names.
     */
    enum URLQualifyMode {
        /** a schema */
        SCHEMA,
        /** a database, kept as the catalog */
        DATABASE,
        /** an instance, neither catalog nor schema */
        INSTANCE
    }

    /**
     * The parts of a JDBC URL.
     */
    class Endpoint {
        private String type;
        private String host;
        private int port;
        private String catalog;
        private String schema;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getCatalog() {
            return catalog;
        }

        public void setCatalog(String catalog) {
            this.catalog = catalog;
        }

        public String getSchema() {
            return schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        @Override
        public String toString() {
            return "Endpoint{type=" + type + ", host=" + host + ", port=" + port
                    + ", catalog=" + catalog + ", schema=" + schema + "}";
        }
    }
}
