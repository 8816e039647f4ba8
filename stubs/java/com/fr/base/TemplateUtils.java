package com.fr.base;

import com.fr.parser.FormulaParser;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for the host's class: renders the {@code ${formula}} placeholders of a text.
 */
public class TemplateUtils {

    /**
     * Replaces each placeholder with the text of its formula's value, evaluated by the calculator.
     * Rendered values are not scanned again.
     */
    public static String renderTpl(Calculator calculator, String tpl) throws Exception {
        Matcher matcher = ParameterProvider.PARAMETERPATTERN.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String formula = matcher.group();
            Object value = calculator.parse(formula.substring(2, formula.length() - 1)).eval(calculator);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(FormulaParser.toText(value)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Renders the text with the given parameter values (then the thread's saved values).
     */
    public static String renderParameter4Tpl(String tpl, Map<String, Object> parameters) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return renderTpl(calculator, tpl);
    }
}
