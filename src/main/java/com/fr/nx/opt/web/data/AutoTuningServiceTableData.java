/*
 * Presents the automatic SQL tuning service's counters as a one-row table for report templates.
 * The Column enum fixes both the column order and how each cell is read. The data model reads
 * every cell from the service singleton when asked, so nothing is cached between calls and each
 * read reflects the service at that moment.
 */
package com.fr.nx.opt.web.data;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.nx.opt.rt.avatar.SQLAutomaticTuningService;
import com.fr.script.Calculator;

public class AutoTuningServiceTableData extends AbstractParameterTableData {

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return new AutoTuningServiceDataModel();
    }

    /**
     * Declaration order is the column order, because getColumnName and getValueAt both index
     * values() by position. Reordering the constants moves the columns.
     */
    enum Column {
        isRunning {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                // Reported as running whenever taskCount() is above zero: 0 tasks gives false, and
                // 3 gives true.
                return service.taskCount() > 0;
            }
        },
        runningTaskCount {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                return service.getRunningTaskCount();
            }
        },
        waitingTaskCount {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                return service.getWaitingTaskCount();
            }
        },
        completedTaskCount {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                return service.getCompletedTaskCount();
            }
        },
        realExecutedTaskCount {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                return service.getRealExecutedCount();
            }
        },
        successExecutedTaskCount {
            @Override
            public Object get(SQLAutomaticTuningService service) {
                return service.getSuccessExecutedCount();
            }
        };

        public abstract Object get(SQLAutomaticTuningService service);
    }

    private static class AutoTuningServiceDataModel extends AbstractDataModel {

        @Override
        public int getColumnCount() throws TableDataException {
            return Column.values().length;
        }

        @Override
        public String getColumnName(int i) throws TableDataException {
            return Column.values()[i].name();
        }

        @Override
        public int getRowCount() throws TableDataException {
            // There is always exactly one row, and getValueAt ignores its row argument.
            return 1;
        }

        @Override
        public Object getValueAt(int row, int column) throws TableDataException {
            return Column.values()[column].get(SQLAutomaticTuningService.getInstance());
        }
    }
}
