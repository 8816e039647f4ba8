/*
 * Returns the query text for a DBTableData, replacing it with a stored tuned query when one
 * matches, then resolving parameters through ParameterHelper.
 */
package com.fr.nx.opt.rt.intercept;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.DBTableData;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.config.SQLTunerConfig;
import com.fr.nx.opt.rt.db.DollarUtils;
import com.fr.nx.opt.rt.db.TDAvatarQueryManager;
import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.statistics.AutoTuningStatistics;

public class DBTableDataGetQueryProxy {

    public static String getNewQuery(DBTableData data, Parameter[] parameters) {

        String query = data.getQuery();

        try {
            PreparedQuery preparedQuery = DollarUtils.quenching(data);
            if (preparedQuery != null) {

                AvatarQuery avatarQuery = TDAvatarQueryManager.getInstance().get(preparedQuery);
                if (avatarQuery != null) {
                    // With auto-adopt off, the original query is kept, but the hit still
                    // increments the result's counter and the statistics.
                    if (SQLTunerConfig.getInstance().getAutoAdopt()) {
                        // The mark prefix lets AbstractDataModelProxy recognize this SQL later and
                        // skip its own lookup.
                        query = AvatarQuery.AVATAR_MARK + "\n" + avatarQuery.getQuery();
                    }

                    avatarQuery.getCounter().getAndIncrement();
                    AutoTuningStatistics.markAutoTuned(avatarQuery.getSample().getOrigConsume(), avatarQuery.getSample().getPromotion());
                }
            }
        } catch (Throwable e) {
            // Any failure in the lookup is logged and the unmodified query is used.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return ParameterHelper.analyzeCurrentContextTableData4Templatee(query, parameters);
    }
}
