package com.fr.form.main;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.form.ui.ElementCaseEditorProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's class: a {@code .frm} form, its report blocks and its data sets.
 */
public class Form implements TableDataSource {

    private final ElementCaseEditorProvider[] elementCases;
    private final Map<String, TableData> tableDatas;

    Form(List<String> elementCaseNames, Map<String, TableData> tableDatas) {
        this.elementCases = new ElementCaseEditorProvider[elementCaseNames.size()];
        for (int i = 0; i < elementCases.length; i++) {
            String name = elementCaseNames.get(i);
            elementCases[i] = () -> name;
        }
        this.tableDatas = tableDatas;
    }

    public ElementCaseEditorProvider[] getElementCases() {
        return elementCases;
    }

    @Override
    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    @Override
    public Iterator<String> getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }
}
