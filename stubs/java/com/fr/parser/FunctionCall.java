package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.script.Node;

/**
 * Stand-in for the host's class: a function call in a formula. The stand-in knows {@code if(cond, a, b)}
 * and {@code len(text)}.
 */
public class FunctionCall implements Node {

    private final String name;
    private final Node[] arguments;

    FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public Node[] getArguments() {
        return arguments;
    }

    @Override
    public Object eval(Calculator calculator) {
        if ("if".equalsIgnoreCase(name)) {
            int i = Boolean.parseBoolean(String.valueOf(arguments[0].eval(calculator))) ? 1 : 2;
            return i < arguments.length ? arguments[i].eval(calculator) : null;
        }
        if ("len".equalsIgnoreCase(name)) {
            return FormulaParser.toText(arguments[0].eval(calculator)).length();
        }
        throw new IllegalArgumentException("Unknown function: " + name);
    }

    @Override
    public String[] parserParameter() {
        return FormulaParser.parameterNames(arguments);
    }
}
