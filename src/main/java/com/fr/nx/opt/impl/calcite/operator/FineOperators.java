/*
 * A builder that merges SqlOperators from operator tables or Calcite SqlLibrary sets into one
 * list, then produces a single table sorted by name. Each with call appends and returns the same
 * builder, so calls chain in order. The forms without a predicate filter through unique, which
 * drops an operator when one with the same name and syntax was already added, so operators added
 * earlier win. toTable snapshots the list at the time it is called.
 */
package com.fr.nx.opt.impl.calcite.operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.SqlOperatorTable;
import org.apache.calcite.sql.fun.SqlLibrary;
import org.apache.calcite.sql.fun.SqlLibraryOperatorTableFactory;
import org.apache.calcite.sql.util.ListSqlOperatorTable;

public class FineOperators {

    /**
     * Kept in insertion order; unique reads this list live while it is being filled.
     */
    private final List<SqlOperator> operators = new ArrayList<>();
    /**
     * Two operators count as duplicates only when both name and syntax match, so a name used with
     * prefix and binary syntax keeps both entries. Because the stream adds each accepted element
     * before testing the next, duplicates inside one table are dropped as well.
     */
    private final Predicate<SqlOperator> unique = operator ->
            operators.stream()  // We'll aggregate more operators in this phase, the name of an operator maybe duplicated.
                    .filter(item ->
                            item.getName().equals(operator.getName()) &&
                                    item.getSyntax() == operator.getSyntax())
                    .findAny()
                    .orElse(null) == null;

    /**
     * Returns a new builder.
     *
     * @return Builder
     */
    public static FineOperators create() {
        return new FineOperators();
    }

    public FineOperators with(SqlOperatorTable table) {
        return with(table, unique);
    }

    /**
     * Adds the operators of a SqlOperatorTable that the predicate accepts.
     *
     * @param table the operator table to add
     * @return builder
     */
    public FineOperators with(SqlOperatorTable table, Predicate<SqlOperator> predicate) {
        // A caller-supplied predicate replaces unique, so duplicates are not checked unless the
        // predicate does so itself.
        table.getOperatorList().stream()
                .filter(predicate)
                .forEach(operators::add);
        return this;
    }

    public FineOperators with(SqlLibrary... librarys) {
        // The libraries are first combined into one table by Calcite's
        // SqlLibraryOperatorTableFactory, then filtered through unique.
        return with(SqlLibraryOperatorTableFactory.INSTANCE.getOperatorTable(librarys));
    }

    public FineOperators with(Collection<SqlLibrary> collection) {
        return with(SqlLibraryOperatorTableFactory.INSTANCE.getOperatorTable(collection));
    }

    public FineOperators with(Collection<SqlLibrary> collection, Predicate<SqlOperator> predicate) {
        return with(SqlLibraryOperatorTableFactory.INSTANCE.getOperatorTable(collection), predicate);
    }

    /**
     * Creates a {@link ListSqlOperatorTable} sorted by name.
     *
     * @return {@link SqlOperatorTable}
     */
    public SqlOperatorTable toTable() {
        // Sorting an ordered stream is stable, so operators sharing a name keep their insertion
        // order in the table.
        return new ListSqlOperatorTable(
                Collections.unmodifiableList(
                        operators
                                .stream()
                                .sorted(Comparator.comparing(SqlOperator::getName))
                                .collect(Collectors.toList())));
    }
}
