package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.script.Node;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host's class: a function call in a formula. The stand-in knows {@code if(cond, a, b)}
 * and {@code len(text)}.
 */
public class FunctionCall implements Node {

    private final String name;
    private final Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public Node[] getArguments() {
        return arguments;
    }

    @Override
    public Object eval(Calculator calculator) {
        if ("if".equalsIgnoreCase(name)) {
            boolean cond = FormulaParser.isTrue(arguments[0].eval(calculator));
            int i = cond ? 1 : 2;
            return i < arguments.length ? arguments[i].eval(calculator) : null;
        }
        if ("len".equalsIgnoreCase(name)) {
            Object value = arguments[0].eval(calculator);
            return value == null ? 0 : FormulaParser.toText(value).length();
        }
        throw new IllegalArgumentException("Unknown function: " + name);
    }

    @Override
    public String[] parserParameter() {
        Set<String> names = new LinkedHashSet<>();
        for (Node argument : arguments) {
            for (String n : argument.parserParameter()) {
                names.add(n);
            }
        }
        return names.toArray(new String[0]);
    }
}
