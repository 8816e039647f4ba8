package com.fr.base;

import com.fr.log.FineLoggerFactory;
import com.fr.parser.FormulaParser;
import com.fr.stable.ParameterProvider;
import com.fr.third.antlr.ANTLRException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Stand-in for the host's class: finds and fills the parameters of a data set's SQL.
 */
public class ParameterHelper {

    /**
     * @param text   a text with {@code ${formula}} placeholders
     * @param unused not read by the stand-in
     * @return one parameter (without value) per name the placeholders refer to, in order
     */
    public static Parameter[] analyze4Parameters(String text, boolean unused) {
        Set<String> names = new LinkedHashSet<>();
        Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(text);
        while (matcher.find()) {
            String formula = matcher.group();
            try {
                for (String name : FormulaParser.parse(formula.substring(2, formula.length() - 1)).parserParameter()) {
                    names.add(name);
                }
            } catch (ANTLRException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        Parameter[] parameters = new Parameter[names.size()];
        int i = 0;
        for (String name : names) {
            parameters[i++] = new Parameter(name, null);
        }
        return parameters;
    }

    /**
     * Renders the query with the parameters' values; names they lack are resolved from the current
     * thread's saved parameters and session.
     */
    public static String analyzeCurrentContextTableData4Templatee(String query, Parameter[] parameters) {
        Map<String, Object> values = new HashMap<>();
        for (Parameter parameter : parameters) {
            values.put(parameter.getName(), parameter.getValue());
        }
        try {
            return TemplateUtils.renderParameter4Tpl(query, values);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot render the parameters of: " + query, e);
        }
    }
}
