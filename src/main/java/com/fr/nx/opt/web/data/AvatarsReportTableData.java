/*
 * Summarizes auto-tuning statistics with one row per statistics key, built from its path, data set
 * name and query list, and sorts the rows by a chosen column. createDataModel reads the orderBy
 * and desc parameters, and the data model walks AutoTuningStatistics.datasets() once. Each Column
 * constant writes its own cell into a shared row array. Later constants read cells written by
 * earlier ones, so the enum order is part of the computation as well as the layout. Rows are
 * sorted once in the constructor and returned unchanged afterwards.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.exception.TuningExceptionType;
import com.fr.nx.opt.rt.db.query.TunedQuery;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;
import com.fr.nx.opt.util.STAUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AvatarsReportTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        ParameterProvider[] params = Calculator.processParameters(calculator, getParameters(calculator));
        // By default rows sort by promotion, descending. An unknown orderBy falls back to path
        // through fromString. desc is true only for "true" in any letter case, so any other value
        // sorts ascending. Parameters with other names fall through the switch and are ignored.
        Column col = Column.promotion;
        boolean desc = true;
        for (ParameterProvider param : params) {
            switch (param.getName()) {
                case "orderBy": {
                    col = Column.fromString(param.valueToString());
                    break;
                }
                case "desc": {
                    desc = Boolean.parseBoolean(param.valueToString());
                    break;
                }
            }
        }
        return new AvatarReportDataModel(col, desc);
    }

    enum Column {
        path {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                row[this.ordinal()] = key.getPath();
            }
        },
        dsName {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                row[this.ordinal()] = key.getDsName();
            }
        },
        formerCost {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Averages the original cost over tunable queries only, truncated to long. For
                // example, costs 100 and 101 average 100.5 and are stored as 100. With no tunable
                // query the average is empty and -1 is stored.
                row[this.ordinal()] = (long) values.stream()
                        .filter(TunedQuery::isTunable)
                        .mapToLong(TunedQuery::getOrigConsume)
                        .average().orElse(-1);
            }
        },
        tunedCost {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Follows the same rule for tuned cost, so both cost cells always hold a long,
                // which the promotion constant relies on when it casts them.
                row[this.ordinal()] = (long) values.stream()
                        .filter(TunedQuery::isTunable)
                        .mapToLong(TunedQuery::getTunedConsume)
                        .average().orElse(-1);
            }
        },
        promotion {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Indices 2 and 3 are the ordinals of formerCost and tunedCost. The model fills
                // cells in ordinal order, so both are set by the time this runs. Moving either
                // constant, or moving promotion ahead of them, would make these casts read the
                // wrong cells.
                long formerCost = (long) row[2];
                long tunedCost = (long) row[3];
                // Only positive costs are compared, so the -1 left by an empty average yields null
                // instead of a promotion value.
                if (tunedCost > 0  && formerCost > 0) {
                    row[this.ordinal()] = STAUtils.promotion(formerCost, tunedCost);
                } else {
                    row[this.ordinal()] = null;
                }
            }
        },
        successRate {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Written as "ok/total" text. For example, 4 queries with one exception give
                // "3/4".
                row[this.ordinal()] = values.stream()
                        .filter(v -> v.getExceptionType() == null).count() + "/" + values.size();
            }
        },
        ErrorDataRate {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Uses the same text form but counts only UnexpectedResultData failures, for
                // example "1/4".
                row[this.ordinal()] = values.stream()
                        .filter(v -> v.getExceptionType() == TuningExceptionType.UnexpectedResultData)
                        .count() + "/" + values.size();
            }
        },
        Detail {
            @Override
            public void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values) {
                // Stores key.uuid() as the row's identifier value.
                row[this.ordinal()] = key.uuid();
            }
        };

        public static Column fromString(String name) {
            for (Column column : values()) {
                if (column.name().equalsIgnoreCase(name)) {
                    return column;
                }
            }
            // Unknown or null names fall back to path, so an unrecognized orderBy sorts by
            // template path.
            return Column.path;
        }

        public abstract void get(Object[] row, AutoTuningStatistics.Key key, List<TunedQuery> values);
    }

    private static class AvatarReportDataModel extends AbstractDataModel {

        final List<Object[]> data = new ArrayList<>();

        public AvatarReportDataModel(Column col, boolean desc) {
            for (Map.Entry<AutoTuningStatistics.Key, List<TunedQuery>> entry : AutoTuningStatistics.datasets().entrySet()) {
                // This one row array is shared by every Column.get call for the current key.
                Object[] row = new Object[Column.values().length];
                for (int i = 0; i < row.length; i++) {
                    Column.values()[i].get(row, entry.getKey(), entry.getValue());
                }
                data.add(row);
            }
            // Sorting happens once, after all rows exist. desc simply swaps the two stored cells
            // passed to ComparatorUtils.compare.
            data.sort((a, b) -> desc ? ComparatorUtils.compare(b[col.ordinal()], a[col.ordinal()])
                    : ComparatorUtils.compare(a[col.ordinal()], b[col.ordinal()]));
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
