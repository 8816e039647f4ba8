/*
 * Turns the tuning tips held by TuningTipsManager into a filtered, sorted table for reports.
 * createDataModel reads the report parameters tplPath, manual, adopted, autoAdopted, orderBy and
 * desc. It passes them to TuningTipsDataModel, which filters and sorts a snapshot of the tips
 * once. The Column enum then derives each cell from a tip on demand. Column order, column names
 * and the sort key all come from that same enum, so adding a constant changes the table layout.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.impl.calcite.base.CostEntity;
import com.fr.nx.opt.impl.calcite.exec.Calcite;
import com.fr.nx.opt.rt.base.TuningTip;
import com.fr.nx.opt.rt.base.TuningTipsManager;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class TuningTipsTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        // Parameter values are resolved against the caller's calculator, so values passed with the
        // request override the declared defaults.
        ParameterProvider[] parameterProviders = Calculator.processParameters(calculator,
                getParameters(Calculator.createCalculator()));
        // With no parameters given, only tips that are not manual, are adopted and are
        // auto-adopted are shown, sorted by timestamp ascending.
        String tplPath = null;
        boolean manual = false;
        boolean adopted = true;
        boolean autoAdopted = true;
        Column orderBy = Column.timestamp;
        boolean desc = false;

        for (ParameterProvider p : parameterProviders) {
            // Unknown parameter names are ignored. Boolean.parseBoolean yields true only for
            // "true" in any case, so a value like "yes" or "1" becomes false.
            switch (p.getName()) {
                case "tplPath":
                    tplPath = p.valueToString();
                    break;
                case "manual":
                    manual = Boolean.parseBoolean(p.valueToString());
                    break;
                case "adopted":
                    adopted = Boolean.parseBoolean(p.valueToString());
                    break;
                case "autoAdopted":
                    autoAdopted = Boolean.parseBoolean(p.valueToString());
                    break;
                case "orderBy":
                    // An orderBy value matching no column name sorts by promotion, not by the
                    // timestamp default.
                    orderBy = Column.fromString(p.valueToString());
                    break;
                case "desc":
                    desc = Boolean.parseBoolean(p.valueToString());
                    break;
                default:
                    break;
            }
        }

        return new TuningTipsDataModel(tplPath, manual, adopted, autoAdopted, orderBy, desc);
    }

    /**
     * The ordinal is the column index in TuningTipsDataModel, and get supplies both the cell value
     * and the sort key.
     */
    enum Column {
        timestamp {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getTimestamp();
            }
        },
        tplPath {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getPath();
            }
        },
        connection {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getConnName();
            }
        },
        dsName {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getDsName();
            }
        },
        query {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getQuery();
            }
        },
        adopted {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.isAdopted();
            }
        },
        autoAdopted {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.isAutoAdopted();
            }
        },
        manual {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.isManual();
            }
        },
        tuner {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                // Tips without a result show an empty tuner.
                return tip.getResult() != null ? tip.getResult().tunerType() : null;
            }
        },
        avatarSql {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                // Three outcomes: not yet tried gives the localized waiting text; tried and failed
                // gives the failed text; otherwise the optimized SQL is taken from the result.
                if (tip.isTryTuned()) {
                    if (tip.isTuningFailed()) {
                        return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
                    } else {
                        try {
                            // The result's entity is cast to CostEntity. Any exception while
                            // reading it is shown as the failed text instead of breaking the
                            // report.
                            return tip.getResult().get(entity -> ((CostEntity) entity).getOptSql());
                        } catch (Exception e) {
                            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
                        }
                    }
                }
                return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Waiting");
            }
        },
        message {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                // Only failed Calcite tunings carry a message. A non-empty failure reason wins,
                // otherwise the tip's own message is used.
                if (tip.isTryTuned() && tip.isTuningFailed() && tip.getResult().tunerType() == TunerType.CALCITE) {
                    Calcite calcite = (Calcite) tip.getResult();
                    return StringUtils.isEmpty(calcite.getFailedReason()) ? tip.getMessage() : calcite.getFailedReason();
                }
                return null;
            }
        },
        consume {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                return tip.getOrigConsume();
            }
        },
        promotion {
            @Override
            public Object get(TuningTip<TuningResult<?>> tip) {
                // A promotion of zero or less is shown as empty.
                return tip.getPromotion() > 0 ? tip.getPromotion() : null;
            }
        };

        public abstract Object get(TuningTip<TuningResult<?>> tip);

        public static Column fromString(String name) {
            for (Column column : values()) {
                if (column.name().equalsIgnoreCase(name)) {
                    return column;
                }
            }
            return promotion;
        }
    }

    private static class TuningTipsDataModel extends AbstractDataModel {
        private final List<TuningTip<TuningResult<?>>> tuningTips;

        /**
         * Unfiltered, unsorted copy of every tip.
         */
        public TuningTipsDataModel() {
            this.tuningTips = new ArrayList<>(TuningTipsManager.getInstance().getAll());
        }

        public TuningTipsDataModel(String tplPath, boolean manual, boolean adopted,
                                   boolean autoAdopted, Column orderBy, boolean desc) {
            // An empty tplPath matches every path, while the three flags must match exactly. For
            // desc the comparator arguments are swapped: promotions 3, 7, 5 sort as 7, 5, 3.
            this.tuningTips = TuningTipsManager.getInstance().getAll().stream()
                    .filter(detail -> (StringUtils.isEmpty(tplPath) || detail.getPath().equals(tplPath))
                            && detail.isManual() == manual
                            && detail.isAdopted() == adopted
                            && detail.isAutoAdopted() == autoAdopted)
                    .sorted((tip1, tip2) -> desc ?
                            ComparatorUtils.compare(orderBy.get(tip2), orderBy.get(tip1)) :
                            ComparatorUtils.compare(orderBy.get(tip1), orderBy.get(tip2)))
                    .collect(Collectors.toCollection(LinkedList::new));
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
            return tuningTips.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // Cells are computed from the tip on each call, so a tip's later state changes show up
            // while its row position stays fixed.
            return Column.values()[columnIndex].get(tuningTips.get(rowIndex));
        }
    }
}
