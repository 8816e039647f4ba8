/*
 * Matches when the whole message fits a regular expression, not a substring of it. The keywords
 * string is passed to the parent as the name and the pattern, so the name is the regex text. The
 * errorSQL flag is always false.
 */
package com.fr.nx.opt.impl.calcite.error;

import java.util.Objects;
import java.util.regex.Pattern;

class RegexErrorCategory extends KeywordsErrorCategory {

    private final Pattern pattern;

    public RegexErrorCategory(String name, String keywords) {
        super(name, keywords);
        this.pattern = Pattern.compile(keywords);
    }

    @Override
    public boolean match(String msg) {
        // matches() requires the full message to match, so a regex meant to find a fragment needs
        // leading and trailing ".*".
        return pattern.matcher(msg).matches();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegexErrorCategory)) return false;
        if (!super.equals(o)) return false;
        RegexErrorCategory category = (RegexErrorCategory) o;
        return pattern.pattern().equals(category.pattern.pattern());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), pattern.pattern());
    }
}
