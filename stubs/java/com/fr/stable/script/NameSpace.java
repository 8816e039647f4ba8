package com.fr.stable.script;

import com.fr.script.Calculator;

/**
 * Stand-in for the host's interface: resolves variable names for a {@link Calculator}.
 */
public interface NameSpace {

    /**
     * @return the value of the variable, or null when this name space does not know it
     */
    Object getVariable(Object var, Calculator calculator);
}
