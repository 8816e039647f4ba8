package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host's formula parser. Reads numbers, "text" or 'text', parameter names (with or
 * without a leading $), function calls, parentheses, unary minus, {@code * / + -}, comparisons
 * ({@code = == <> != < > <= >=}), {@code &&} and {@code ||}.
 */
public class FormulaParser {

    private final String text;
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    public static Expression parse(String formula) throws ANTLRException {
        FormulaParser parser = new FormulaParser(formula);
        Node node = parser.or();
        parser.skipBlank();
        if (parser.pos < formula.length()) {
            throw parser.error();
        }
        return new Expression(node);
    }

    private Node or() throws ANTLRException {
        Node node = and();
        while (accept("||")) {
            node = new Operation("||", node, and());
        }
        return node;
    }

    private Node and() throws ANTLRException {
        Node node = comparison();
        while (accept("&&")) {
            node = new Operation("&&", node, comparison());
        }
        return node;
    }

    private Node comparison() throws ANTLRException {
        Node node = additive();
        for (String op : new String[]{"==", "<>", "!=", "<=", ">=", "=", "<", ">"}) {
            if (accept(op)) {
                return new Operation(op, node, additive());
            }
        }
        return node;
    }

    private Node additive() throws ANTLRException {
        Node node = multiplicative();
        while (true) {
            if (accept("+")) {
                node = new Operation("+", node, multiplicative());
            } else if (accept("-")) {
                node = new Operation("-", node, multiplicative());
            } else {
                return node;
            }
        }
    }

    private Node multiplicative() throws ANTLRException {
        Node node = unary();
        while (true) {
            if (accept("*")) {
                node = new Operation("*", node, unary());
            } else if (accept("/")) {
                node = new Operation("/", node, unary());
            } else {
                return node;
            }
        }
    }

    private Node unary() throws ANTLRException {
        if (accept("-")) {
            return new Operation("-", new Literal(BigDecimal.ZERO), unary());
        }
        return primary();
    }

    private Node primary() throws ANTLRException {
        skipBlank();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (accept("(")) {
            Node node = or();
            expect(")");
            return node;
        }
        if (c == '"' || c == '\'') {
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw error();
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return new Literal(value);
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            try {
                return new Literal(new BigDecimal(text.substring(start, pos)));
            } catch (NumberFormatException e) {
                throw error();
            }
        }
        boolean dollar = c == '$';
        if (dollar) {
            pos++;
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error();
        }
        String name = text.substring(start, pos);
        if (!dollar && accept("(")) {
            List<Node> args = new ArrayList<>();
            if (!accept(")")) {
                do {
                    args.add(or());
                } while (accept(","));
                expect(")");
            }
            return new FunctionCall(name, args.toArray(new Node[0]));
        }
        return new Variable(name);
    }

    private void skipBlank() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean accept(String token) {
        skipBlank();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) throws ANTLRException {
        if (!accept(token)) {
            throw error();
        }
    }

    private ANTLRException error() {
        return new ANTLRException("Unexpected token at " + pos + " in formula: " + text);
    }

    /**
     * @return the formula value as text: "" for null, numbers without trailing zeros
     */
    public static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return value == null ? null : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Literal implements Node {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        public Object eval(Calculator calculator) {
            return value;
        }

        @Override
        public String[] parserParameter() {
            return new String[0];
        }
    }

    private static final class Variable implements Node {
        private final String name;

        Variable(String name) {
            this.name = name;
        }

        @Override
        public Object eval(Calculator calculator) {
            return calculator.resolveVariable(name);
        }

        @Override
        public String[] parserParameter() {
            return new String[]{name};
        }
    }

    private static final class Operation implements Node {
        private final String op;
        private final Node left;
        private final Node right;

        Operation(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(Calculator calculator) {
            if ("&&".equals(op)) {
                return isTrue(left.eval(calculator)) && isTrue(right.eval(calculator));
            }
            if ("||".equals(op)) {
                return isTrue(left.eval(calculator)) || isTrue(right.eval(calculator));
            }
            Object l = left.eval(calculator);
            Object r = right.eval(calculator);
            BigDecimal ln = toNumber(l);
            BigDecimal rn = toNumber(r);
            switch (op) {
                case "+":
                    return l instanceof Number && r instanceof Number ? ln.add(rn) : toText(l) + toText(r);
                case "-":
                    return num(ln).subtract(num(rn));
                case "*":
                    return num(ln).multiply(num(rn));
                case "/":
                    return num(ln).divide(num(rn), MathContext.DECIMAL64);
                default:
                    int c = ln != null && rn != null ? ln.compareTo(rn) : toText(l).compareTo(toText(r));
                    return compared(c);
            }
        }

        private static BigDecimal num(BigDecimal n) {
            return n == null ? BigDecimal.ZERO : n;
        }

        private boolean compared(int c) {
            switch (op) {
                case "<":
                    return c < 0;
                case ">":
                    return c > 0;
                case "<=":
                    return c <= 0;
                case ">=":
                    return c >= 0;
                case "<>":
                case "!=":
                    return c != 0;
                default:
                    return c == 0;
            }
        }

        @Override
        public String[] parserParameter() {
            Set<String> names = new LinkedHashSet<>();
            for (String n : left.parserParameter()) {
                names.add(n);
            }
            for (String n : right.parserParameter()) {
                names.add(n);
            }
            return names.toArray(new String[0]);
        }
    }
}
