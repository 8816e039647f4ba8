package com.fr.data;

import com.fr.base.TableData;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/** Stand-in for the host's class: a data set with declared parameters. */
public abstract class AbstractParameterTableData implements TableData, Cloneable {

    private ParameterProvider[] parameters = new ParameterProvider[0];

    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }
}
