/*
 * Matches an error message when it contains a fixed substring, case-sensitively, and reports a
 * display name and an SQL-error flag. The one-string constructors use the keyword as both the name
 * and the pattern, and the flag is false unless it is passed explicitly. Equality and hashing use
 * the name and pattern only, ignoring the flag. A null message throws NullPointerException in
 * match.
 */
package com.fr.nx.opt.impl.calcite.error;

import java.util.Objects;

/**
 * 错误信息中包含关键字即视为匹配的错误类别
 */
class KeywordsErrorCategory extends ErrorCategory {
    private final String name;
    private final String pattern;
    private final boolean errorSQL;

    public KeywordsErrorCategory(String keywords) {
        this(false, keywords, keywords);
    }

    public KeywordsErrorCategory(boolean errorForCheckSQL, String keywords) {
        this(errorForCheckSQL, keywords, keywords);
    }

    public KeywordsErrorCategory(String name, String pattern) {
        this(false, name, pattern);
    }

    public KeywordsErrorCategory(boolean errorSQL, String name, String pattern) {
        this.errorSQL = errorSQL;
        this.name = name;
        this.pattern = pattern;
    }

    @Override
    public boolean match(String msg) {
        return msg.contains(pattern);
    }

    @Override
    public boolean isErrorSQL() {
        return errorSQL;
    }

    @Override
    public String category() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeywordsErrorCategory category = (KeywordsErrorCategory) o;
        return name.equals(category.name)
                && pattern.equals(category.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, pattern);
    }
}
