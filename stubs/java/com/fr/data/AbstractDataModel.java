package com.fr.data;

import com.fr.general.data.DataModel;

/** Stand-in for the host's class: base of data models. */
public abstract class AbstractDataModel implements DataModel {

    @Override
    public void release() {
    }
}
