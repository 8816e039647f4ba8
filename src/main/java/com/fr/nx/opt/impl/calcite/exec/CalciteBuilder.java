/*
 * Gathers the settings for one Calcite run through chainable setters and copies them into a new
 * Calcite in build(). The mode starts as CBO unless setMode changes it. Rules can be given as a
 * whole collection or added one at a time.
 */
package com.fr.nx.opt.impl.calcite.exec;

import com.fr.nx.opt.impl.calcite.base.DataBaseType;
import com.fr.nx.opt.util.Naming;

import java.util.Collection;
import java.util.HashSet;

import javax.sql.DataSource;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.schema.SchemaPlus;

public class CalciteBuilder {
    private String identifier;
    private DataBaseType dbType;
    private Calcite.Route mode;

    private String connName;
    private DataSource dataSource;
    private SchemaPlus rootSchema;
    private Collection<Naming> namespaces;
    private String defaultCatalog;
    private String defaultSchema;
    private String[] defaultPaths;

    private String query;
    private Collection<RelOptRule> rules;
    private boolean noRulesMatchAsFailure;

    public CalciteBuilder() {
        // CBO is the default route when setMode is never called.
        mode = Calcite.Route.CBO;
    }

    public CalciteBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public CalciteBuilder setMode(Calcite.Route mode) {
        this.mode = mode;
        return this;
    }

    public CalciteBuilder setDbType(DataBaseType dbType) {
        this.dbType = dbType;
        return this;
    }

    public CalciteBuilder setConnName(String connName) {
        this.connName = connName;
        return this;
    }

    public CalciteBuilder setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public CalciteBuilder setRootSchema(SchemaPlus rootSchema) {
        this.rootSchema = rootSchema;
        return this;
    }

    public CalciteBuilder setDefaultCatalog(String defaultCatalog) {
        this.defaultCatalog = defaultCatalog;
        return this;
    }

    public CalciteBuilder setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
        return this;
    }

    public CalciteBuilder setDefaultPaths(String[] defaultPaths) {
        this.defaultPaths = defaultPaths;
        return this;
    }

    public CalciteBuilder setNamespaces(Collection<Naming> namespaces) {
        this.namespaces = namespaces;
        return this;
    }

    public CalciteBuilder setQuery(String query) {
        this.query = query;
        return this;
    }

    public CalciteBuilder setRules(Collection<RelOptRule> rules) {
        this.rules = rules;
        return this;
    }

    public CalciteBuilder setNoRulesMatchAsFailure(boolean noRulesMatchAsFailure) {
        this.noRulesMatchAsFailure = noRulesMatchAsFailure;
        return this;
    }

    /**
     * Creates a HashSet on first use, so rules equal under equals() are kept once; after setRules
     * the rule is added to the collection that was passed in.
     */
    public CalciteBuilder addRule(RelOptRule rule) {
        if (rules == null) {
            rules = new HashSet<>();
        }

        rules.add(rule);

        return this;
    }

    /**
     * Copies field references, so the built instance shares the rules collection and path array
     * with this builder.
     */
    public Calcite build() {
        Calcite calcite = new Calcite();
        calcite.setIdentifier(identifier);
        calcite.setRoute(mode);
        calcite.setDbType(dbType);
        calcite.setConnName(connName);
        calcite.setDataSource(dataSource);
        calcite.setRootSchema(rootSchema);
        calcite.setNamespaces(namespaces);

        calcite.setDefaultPaths(defaultPaths);
        calcite.setQuery(query);
        calcite.setRules(rules);
        calcite.setNoRulesMatchAsFailure(noRulesMatchAsFailure);
        return calcite;
    }
}
