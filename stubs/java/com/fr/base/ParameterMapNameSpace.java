package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * Stand-in for the host's class: a name space over a map of parameter values.
 */
public class ParameterMapNameSpace implements NameSpace {

    private final Map<String, Object> map;

    private ParameterMapNameSpace(Map<String, Object> map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map<String, Object> map) {
        return new ParameterMapNameSpace(map);
    }

    @Override
    public Object getVariable(Object var, Calculator calculator) {
        return map.get(var);
    }
}
