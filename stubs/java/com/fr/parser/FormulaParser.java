package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host's formula parser. Reads numbers, "text" or 'text', parameter names, function calls,
 * parentheses, {@code +} (sum of numbers, else joined text) and comparisons ({@code = == <> != < > <= >=}).
 */
public class FormulaParser {

    private final String text;
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    public static Expression parse(String formula) throws ANTLRException {
        FormulaParser parser = new FormulaParser(formula);
        Node node = parser.comparison();
        parser.skipBlank();
        if (parser.pos < formula.length()) {
            throw parser.error();
        }
        return new Expression(node);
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

    /**
     * Only + is read at this level, so a formula with -, * or / (for example "1-2" or "a*b") stops
     * parsing at that character and fails with an ANTLRException, unlike the host's parser, which
     * computes those operators.
     */
    private Node additive() throws ANTLRException {
        Node node = primary();
        while (accept("+")) {
            node = new Operation("+", node, primary());
        }
        return node;
    }

    private Node primary() throws ANTLRException {
        skipBlank();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (accept("(")) {
            Node node = comparison();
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
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error();
        }
        String name = text.substring(start, pos);
        if (accept("(")) {
            List<Node> args = new ArrayList<>();
            if (!accept(")")) {
                do {
                    args.add(comparison());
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

    /** The distinct parameter names the nodes refer to, in order. */
    static String[] parameterNames(Node... nodes) {
        Set<String> names = new LinkedHashSet<>();
        for (Node node : nodes) {
            names.addAll(Arrays.asList(node.parserParameter()));
        }
        return names.toArray(new String[0]);
    }

    private static BigDecimal toNumber(Object value) {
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
            Object l = left.eval(calculator);
            Object r = right.eval(calculator);
            BigDecimal ln = toNumber(l);
            BigDecimal rn = toNumber(r);
            if ("+".equals(op)) {
                return l instanceof Number && r instanceof Number ? ln.add(rn) : toText(l) + toText(r);
            }
            int c = ln != null && rn != null ? ln.compareTo(rn) : toText(l).compareTo(toText(r));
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
            return parameterNames(left, right);
        }
    }
}
