/*
 * Tuner that recognizes JDBC URLs of known database types and builds a cost-based Calcite plan for
 * the query. It uses the connection details that AbstractFineTuner collected and the VOLCANO_RULES
 * rule set, and treats a query that no rule matches as a failure.
 */
package com.fr.nx.opt.impl.calcite;

import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.impl.AbstractFineTuner;
import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.impl.calcite.exec.Calcite;
import com.fr.nx.opt.impl.calcite.rules.FineRules;
import com.fr.nx.opt.util.ClassLoaderUtils;

import org.jetbrains.annotations.NotNull;

public class CalciteTuner extends AbstractFineTuner<Calcite> {

    public CalciteTuner(Query query) {
        super(query);
    }

    @Override
    public String name() {
        return TunerType.CALCITE.name();
    }

    @Override
    public boolean match(String url) {
        // For each DataBaseType, including DEFAULT, the URL must start with "jdbc:" plus the
        // lower-cased toString plus ":". For a constant X, "jdbc:x:..." matches.
        for (DataBaseType t : DataBaseType.values()) {
            if (url.startsWith("jdbc:" + t.toString().toLowerCase() + ":")) {
                return true;
            }
        }
        return false;
    }

    private Calcite build() {
        // getDbType() must be non-null and, once upper-cased, name a DataBaseType constant,
        // otherwise valueOf throws.
        return Calcite.newBuilder().setMode(Calcite.Route.CBO)
                .setDbType(DataBaseType.valueOf(getDbType().toUpperCase()))
                .setNamespaces(getNamespaces()).setConnName(getConnName()).setDefaultPaths(getDefaultPaths())
                .setDefaultCatalog(getDefaultCatalog()).setDefaultSchema(getDefaultSchema())
                .setRules(FineRules.VOLCANO_RULES)
                .setNoRulesMatchAsFailure(true)
                .setQuery(getSql()).build();
    }

    @NotNull
    @Override
    public Calcite tune() {
        // The build runs through ClassLoaderUtils.threadSetPluginClassLoaderAndCall, and any
        // checked failure is wrapped in a RuntimeException.
        try {
            return ClassLoaderUtils.threadSetPluginClassLoaderAndCall(this::build);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
