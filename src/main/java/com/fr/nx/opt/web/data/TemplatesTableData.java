/*
 * Lists each template path that has at least one recorded tuning tip, as a one-column table named
 * tplPath. The list is built from TuningTipsManager when the data model is created.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.script.Calculator;

import java.util.List;
import java.util.stream.Collectors;

public class TemplatesTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return new AbstractDataModel() {
            // Snapshot taken once per model, so tips added later are not seen. distinct on this
            // ordered stream keeps the first occurrence: tips with paths a, b, a give rows a, b.
            final List<String> paths = TuningTipsManager.getInstance().getAll().stream()
                    .map(TuningTip::getPath)
                    .distinct()
                    .collect(Collectors.toList());

            @Override
            public int getColumnCount() throws TableDataException {
                return 1;
            }

            @Override
            public String getColumnName(int columnIndex) throws TableDataException {
                return "tplPath";
            }

            @Override
            public int getRowCount() throws TableDataException {
                return paths.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return paths.get(rowIndex);
            }
        };
    }
}
