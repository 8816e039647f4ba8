package com.fr.stable;

import java.util.regex.Pattern;

/**
 * Stand-in for the host's interface: a named parameter with a value.
 */
public interface ParameterProvider {

    /**
     * A {@code ${...}} placeholder in a template text.
     */
    Pattern PARAMETERPATTERN = Pattern.compile("\\$\\{[^}]+}");

    String getName();

    Object getValue();

    void setValue(Object value);

    /**
     * @return the value as text, "" for none
     */
    String valueToString();
}
