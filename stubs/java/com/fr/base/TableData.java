package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/** Stand-in for the host's class: a data set of a template. */
public interface TableData {

    DataModel createDataModel(Calculator calculator);

    ParameterProvider[] getParameters(Calculator calculator);
}
