/*
 * Builds a table of the tuned queries recorded for one data set key, for display in a report.
 * createDataModel takes the dsKey parameter from the calculator. The data model then fetches the
 * matching TunedQuery list from AutoTuningStatistics once, in its constructor, and the Column enum
 * turns each query into a row in declaration order. Rows are fixed once built, so statistics
 * recorded later appear only in a newly created model.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarReportTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        ParameterProvider[] params = Calculator.processParameters(calculator, getParameters(Calculator.createCalculator()));
        // The parameter name is matched ignoring case, so "dsKey" and "DSKEY" both work. If no
        // such parameter exists, null is passed on as the key.
        String dsKey = Arrays.stream(params).filter(p -> p.getName().equalsIgnoreCase("dsKey"))
                .findFirst().map(p -> p.getValue().toString()).orElse(null);
        return new AvatarReportDataModel(dsKey);
    }

    enum Column {
        timestamp {
            @Override
            public Object get(TunedQuery query) {
                return query.getTimestamp();
            }
        },
        path {
            @Override
            public Object get(TunedQuery query) {
                return query.getTplPath();
            }
        },
        dsName {
            @Override
            public Object get(TunedQuery query) {
                return query.getDsName();
            }
        },
        origSQL {
            @Override
            public Object get(TunedQuery query) {
                return query.getOrigSQL();
            }
        },
        tunedSQL {
            @Override
            public Object get(TunedQuery query) {
                return query.getTunedSQL();
            }
        },
        errorMsg {
            @Override
            public Object get(TunedQuery query) {
                // The cell joins the exception type's summary and the error message on two lines.
                // Queries without an exception type get null.
                if (query.getExceptionType() != null) {
                    return query.getExceptionType().summary() + "\n" + query.getErrorMsg();
                }
                return null;
            }
        },
        consume {
            @Override
            public Object get(TunedQuery query) {
                return query.getOrigConsume();
            }
        },
        promotion {
            @Override
            public Object get(TunedQuery query) {
                return query.getPromotion();
            }
        };

        /**
         * Matches a constant name ignoring case and falls back to path when nothing matches. This
         * includes a null name, because equalsIgnoreCase(null) returns false.
         */
        public static Column fromString(String name) {
            for (Column column : values()) {
                if (column.name().equalsIgnoreCase(name)) {
                    return column;
                }
            }
            return Column.path;
        }

        public abstract Object get(TunedQuery query);
    }

    private static class AvatarReportDataModel extends AbstractDataModel {

        /**
         * Holds one Object[] per query, with cells in Column ordinal order.
         */
        final List<Object[]> data = new ArrayList<>();

        public AvatarReportDataModel(String dsKey) {
            for (TunedQuery query : AutoTuningStatistics.getByKey(dsKey)) {
                // Every cell is computed once here, so later getValueAt calls read this snapshot.
                Object[] row = new Object[Column.values().length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = Column.values()[i].get(query);
                }
                data.add(row);
            }
        }

        @Override
        public int getColumnCount() throws TableDataException {
            return Column.values().length;
        }

        @Override
        public String getColumnName(int columnIndex) throws TableDataException {
            return Column.values()[columnIndex].name();
        }

        @Override
        public int getRowCount() throws TableDataException {
            return data.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return data.get(rowIndex)[columnIndex];
        }
    }
}
