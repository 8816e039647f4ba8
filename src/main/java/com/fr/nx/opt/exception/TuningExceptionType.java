/*
 * Categories of tuning failure, each resolving user-facing text through InterProviderFactory's
 * locale provider at call time rather than caching it. Every constant must implement description;
 * tips is optional, and summary combines the two. Several constants share the same description key
 * and differ only in their tips. Unknown and UnexpectedPromotion keep the default null tips, so
 * their summary is just the description.
 */
package com.fr.nx.opt.exception;

import com.fr.locale.InterProviderFactory;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

public enum TuningExceptionType implements Serializable {
    Unknown {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Unable_To_Tune_Yet");
        }
    },
    /**
     * UnsupportedDB is the only constant whose tips text takes an argument: the list of database
     * types it was built with.
     */
    UnsupportedDB {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Unsupported_DB");
        }

        @Override
        public String tips() {
            // Joins the literal names of every DataBaseType except DEFAULT with "/" and passes the
            // result as the single format argument. For example, two non-default types named A and
            // B give "A/B".
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Supported_DB",
                    new String[]{Arrays.stream(DataBaseType.values())
                            .filter(type -> type != DataBaseType.DEFAULT)
                            .map(DataBaseType::getLiteralName)
                            .collect(Collectors.joining("/"))});
        }
    },
    TuningFailed {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
        }

        @Override
        public String tips() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Unsupported_SQL_Syntax");
        }
    },
    UnnecessaryTuning {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
        }

        @Override
        public String tips() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_No_Rule_Match");
        }

    },
    ErrorTuningResult {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
        }

        @Override
        public String tips() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Unsupported_SQL_Syntax");
        }
    },
    IntellijInterrupted {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
        }

        @Override
        public String tips() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Intelligent_Interrupted");
        }

    },
    UnexpectedResultData {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Tuning_Failed");
        }

        @Override
        public String tips() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Wrong_ResultSet");
        }
    },
    UnexpectedPromotion {
        @Override
        public String description() {
            return InterProviderFactory.getProvider().getLocText("Fine-Plugin-Engine_SQL_Tuning_Unsatisfied_promotion");
        }
    };

    public abstract String description();

    /**
     * Null means "no tip"; summary depends on this value, not an empty string, to skip the tip.
     */
    public String tips() {
        return null;
    }

    /**
     * Joins description and tips with one space, for example "X" and "Y" give "X Y". With null
     * tips it returns description alone, so no trailing space is added.
     */
    public String summary() {
        String tips = tips();
        return tips == null ? description() : String.join(" ", description(), tips);
    }

}
