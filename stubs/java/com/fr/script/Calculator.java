package com.fr.script;

import com.fr.base.Parameter;
import com.fr.parser.Expression;
import com.fr.parser.FormulaParser;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's class: evaluates formulas against a stack of name spaces, the thread's saved
 * parameters and the thread's session name space.
 */
public class Calculator {

    private static final ThreadLocal<Map<String, Object>> SAVED_PARAMETERS = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<NameSpace> SESSION_NAME_SPACE = new ThreadLocal<>();

    private final List<NameSpace> nameSpaces = new ArrayList<>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaces.remove(nameSpace);
    }

    /**
     * Looks the name up in the pushed name spaces (last pushed first), then in the thread's saved
     * parameters, then in the session name space.
     *
     * @return the value, or null when no one knows the name
     */
    public Object resolveVariable(String name) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        Object value = SAVED_PARAMETERS.get().get(name);
        if (value == null && SESSION_NAME_SPACE.get() != null) {
            value = SESSION_NAME_SPACE.get().getVariable(name, this);
        }
        return value;
    }

    public Expression parse(String formula) throws ANTLRException {
        return FormulaParser.parse(formula);
    }

    /**
     * @return copies of the parameters whose values are the ones this calculator resolves, or their own
     * values where it resolves none
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        ParameterProvider[] processed = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Object value = calculator.resolveVariable(parameters[i].getName());
            processed[i] = new Parameter(parameters[i].getName(), value == null ? parameters[i].getValue() : value);
        }
        return processed;
    }

    /**
     * @return the parameters saved for the current thread
     */
    public static Map<String, Object> getSavedVariables() {
        return SAVED_PARAMETERS.get();
    }

    public static void setThreadSavedParameter(String name, Object value) {
        SAVED_PARAMETERS.get().put(name, value);
    }

    /**
     * @return the session name space of the current thread, or null
     */
    public static NameSpace getSavedSessionNameSpace() {
        return SESSION_NAME_SPACE.get();
    }

    /**
     * Sets the current thread's session name space; null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        SESSION_NAME_SPACE.set(nameSpace);
    }
}
