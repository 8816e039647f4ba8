/*
 * Splits a JDBC connection URL into database type, host, port and a trailing qualifier using one
 * regular expression, and fills an Endpoint with them. The qualifier goes into the schema, into
 * the catalog or nowhere, depending on qualifyMode(), which the subclasses in URLParserFactory
 * override for each database.
 */
package com.fr.nx.opt.bridge.url;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a default parser for common {@code jdbc-url}
 *
 */
class DefaultURLParser implements URLParser {

    private static final Pattern GENERAL_URL = Pattern.compile("^jdbc:([\\w:]+):(|//|@)([-0-9a-zA-Z_.]+)(:([0-9]+|port))?((/|:|;DatabaseName=|;database=)(\\w+)?(\\?*))?.*", Pattern.CASE_INSENSITIVE);

    private static final int REGEX_TYPE_POS = 1;
    private static final int REGEX_HOST_POS = 3;
    private static final int REGEX_PORT_POS = 5;
    private static final int REGEX_QUALIFY_POS = 8;

    @Override
    public Endpoint parse(String url) {
        Matcher matcher = GENERAL_URL.matcher(url);
        Endpoint endpoint = new Endpoint();

        // If the URL does not match, the endpoint is returned with none of its fields set by this
        // method.
        if(matcher.find()){
            String type = matcher.group(REGEX_TYPE_POS);
            String host = matcher.group(REGEX_HOST_POS);
            String port = matcher.group(REGEX_PORT_POS);
            String qualify = matcher.group(REGEX_QUALIFY_POS);

            if(Objects.nonNull(type)){
                // Only the text before the first colon is kept, so oracle:thin becomes oracle.
                int index = type.indexOf(":");
                if(index > 0){
                    type = type.substring(0,index);
                }
                endpoint.setType(type);
            }
            if(Objects.nonNull(host)) {
                endpoint.setHost(host);
            }else{
                endpoint.setHost("");
            }
            // The placeholder word "port" that the pattern accepts names no port.
            if(Objects.nonNull(port) && !"port".equalsIgnoreCase(port)) {
                // The group holds only digits here, but a run too long for an int makes parseInt
                // throw NumberFormatException.
                endpoint.setPort(Integer.parseInt(port));
            }else{
                // A port of 0 marks that none was given.
                endpoint.setPort(0);
            }

            // Any mode other than SCHEMA or DATABASE, such as INSTANCE, drops the qualifier.
            switch (qualifyMode()){
                case SCHEMA:
                    endpoint.setSchema(qualify);
                    break;
                case DATABASE:
                    endpoint.setCatalog(qualify);
                    break;
                default:
            }
        }
        return endpoint;
    }
}
