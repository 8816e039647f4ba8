package com.fr.base;

import com.fr.stable.ParameterProvider;

import java.util.Arrays;

/**
 * Stand-in for the host's class: a template parameter.
 */
public class Parameter implements ParameterProvider {

    private final String name;
    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the same parameters (all {@link Parameter}s) as a {@code Parameter[]}
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        return Arrays.copyOf(providers, providers.length, Parameter[].class);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String valueToString() {
        return value == null ? "" : value.toString();
    }
}
