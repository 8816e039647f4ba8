/*
 * Serves a single-row table of auto-tuning statistics to the reporting engine. Each of the four
 * columns is backed by a static call on AutoTuningStatistics. Values are read on every cell access
 * rather than stored when the model is built. The calculator's parameters are not read.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;
import com.fr.script.Calculator;

public class StatisticsTableData extends AbstractParameterTableData {
    @Override
    public DataModel createDataModel(Calculator calculator) {
        return new StatisticsDataModel();
    }

    /**
     * Declaration order fixes the column order: a column's index is its ordinal and its header is
     * the constant's name.
     */
    enum Column {
        slowSqlShare {
            @Override
            public Object get() {
                return AutoTuningStatistics.slowSqlCountPercentage();
            }
        },
        slowSqlTimeShare {
            @Override
            public Object get() {
                return AutoTuningStatistics.slowSqlTimePercentage();
            }
        },
        coverage {
            @Override
            public Object get() {
                return AutoTuningStatistics.coverage();
            }
        },
        promotion {
            @Override
            public Object get() {
                return AutoTuningStatistics.promotion();
            }
        };
        public abstract Object get();

        /**
         * Matches names case-insensitively, so "SlowSqlShare" resolves to slowSqlShare; any
         * unmatched name, including null, falls back to coverage.
         */
        public static Column fromString(String name) {
            for (Column column : values()) {
                if (column.name().equalsIgnoreCase(name)) {
                    return column;
                }
            }
            return coverage;
        }
    }

    private static class StatisticsDataModel extends AbstractDataModel {
        public StatisticsDataModel() {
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
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // The row index is ignored because there is only one row; each call recomputes the
            // statistic.
            return Column.values()[columnIndex].get();
        }
    }
}
