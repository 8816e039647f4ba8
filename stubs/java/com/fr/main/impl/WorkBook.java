package com.fr.main.impl;

import com.fr.base.TableData;
import com.fr.main.AbstractFineBook;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's class: a {@code .cpt} workbook.
 */
public class WorkBook extends AbstractFineBook {

    public WorkBook(List<String> reportNames, Map<String, TableData> tableDatas) {
        super(reportNames, tableDatas);
    }
}
