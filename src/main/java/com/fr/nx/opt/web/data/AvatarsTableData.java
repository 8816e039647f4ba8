/*
 * Lists every avatar query held by TDAvatarQueryManager as a table, one row per query, sorted by a
 * column chosen through parameters. createDataModel reads orderBy and desc, and the data model
 * copies the manager's avatars into its own list and sorts it. Cells are not stored: each read
 * calls the Column getter on the query, so values reflect the query objects at the time they are
 * read.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AvatarsTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        ParameterProvider[] params = Calculator.processParameters(calculator, getParameters(calculator));
        // By default rows sort by count, descending. Unknown orderBy names fall back to count.
        // desc is false for anything other than "true", ignoring case.
        Column orderBy = Column.count;
        boolean desc = true;
        for (ParameterProvider param : params) {
            switch (param.getName()) {
                case "orderBy" : {
                    orderBy = Column.fromString(param.valueToString());
                    break;
                }
                case "desc" : {
                    desc = Boolean.parseBoolean(param.valueToString());
                    break;
                }
            }
        }
        return new TuningTipsDataModel(orderBy, desc);
    }

    enum Column {
        timestamp {
            @Override
            public Object get(AvatarQuery query) {
                return query.getTimestamp();
            }
        },
        path {
            @Override
            public Object get(AvatarQuery query) {
                // This and several later columns read through getSample(), so every listed query
                // needs a non-null sample for them.
                return query.getSample().getTplPath();
            }
        },
        dsName {
            @Override
            public Object get(AvatarQuery query) {
                return query.getSample().getDsName();
            }
        },
        connection {
            @Override
            public Object get(AvatarQuery query) {
                return query.getConnName();
            }
        },
        tableDataQuery {
            @Override
            public Object get(AvatarQuery query) {
                return query.getRawQuery();
            }
        },
        funcParameters {
            @Override
            public Object get(AvatarQuery query) {
                // Produces one "key : value" line per function parameter, in the map's iteration
                // order. For example, a=1 and b=2 give "a : 1\nb : 2". An empty map gives an empty
                // string.
                return query.getFuncParameters().entrySet().stream()
                        .map(entry -> entry.getKey() + " : " + entry.getValue())
                        .collect(Collectors.joining("\n"));
            }
        },
        avatarQuery {
            @Override
            public Object get(AvatarQuery query) {
                return query.getQuery();
            }
        },
        sampleConsume {
            @Override
            public Object get(AvatarQuery query) {
                return query.getSample().getConsume();
            }
        },
        origConsume {
            @Override
            public Object get(AvatarQuery query) {
                return query.getSample().getOrigConsume();
            }
        },
        tunedConsume {
            @Override
            public Object get(AvatarQuery query) {
                return query.getSample().getTunedConsume();
            }
        },
        promotion {
            @Override
            public Object get(AvatarQuery query) {
                return query.getSample().getPromotion();
            }
        },
        count {
            @Override
            public Object get(AvatarQuery query) {
                // Returns the query counter's current value, read again on every call.
                return query.getCounter().get();
            }
        };

        public abstract Object get(AvatarQuery query);

        /**
         * Matches ignoring case; unknown or null values fall back to count.
         */
        public static Column fromString(String value) {
            for (Column column : values()) {
                if (column.name().equalsIgnoreCase(value)) {
                    return column;
                }
            }
            return Column.count;
        }
    }

    private static class TuningTipsDataModel extends AbstractDataModel {
        private final List<AvatarQuery> queries;

        /**
         * Keeps a read-only copy in the manager's own order, without sorting.
         */
        public TuningTipsDataModel() {
            queries = Collections.unmodifiableList(new ArrayList<>(TDAvatarQueryManager.getInstance().getAllAvatars()));
        }

        public TuningTipsDataModel(Column orderBy, boolean desc) {
            // A mutable copy is needed because the list is sorted in place, and sorting the copy
            // leaves the manager's collection in its original order.
            queries = new ArrayList<>(TDAvatarQueryManager.getInstance().getAllAvatars());
            // The comparator calls orderBy.get on both queries at every comparison, so a derived
            // column such as funcParameters is rebuilt each time. desc swaps the operands.
            queries.sort((o1, o2) ->
                desc ? ComparatorUtils.compare(orderBy.get(o2), orderBy.get(o1)) :
                        ComparatorUtils.compare(orderBy.get(o1), orderBy.get(o2)));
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
            return queries.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            // Each cell is computed when it is read, from the query object at that position in the
            // sorted list.
            return Column.values()[columnIndex].get(queries.get(rowIndex));
        }
    }
}
