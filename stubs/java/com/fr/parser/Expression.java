package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.script.Node;

/**
 * Stand-in for the host's class: a parsed formula.
 */
public class Expression {

    private final Node conditionalExpression;

    Expression(Node conditionalExpression) {
        this.conditionalExpression = conditionalExpression;
    }

    public Object eval(Calculator calculator) {
        return conditionalExpression.eval(calculator);
    }

    public String[] parserParameter() {
        return conditionalExpression.parserParameter();
    }
}
