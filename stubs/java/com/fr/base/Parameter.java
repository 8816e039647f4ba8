package com.fr.base;

import com.fr.stable.ParameterProvider;

/**
 * Stand-in for the host's class: a template parameter.
 */
public class Parameter implements ParameterProvider {

    private String name;
    private Object value;

    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the same parameters as {@link Parameter}s; other providers are copied
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            parameters[i] = providers[i] instanceof Parameter ? (Parameter) providers[i]
                    : new Parameter(providers[i].getName(), providers[i].getValue());
        }
        return parameters;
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

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
