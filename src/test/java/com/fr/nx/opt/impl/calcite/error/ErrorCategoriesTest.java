/*
 * Checks that ErrorCategories.search maps raw error messages to categories by their content, even
 * when an exception class name and position prefix come first. A message that matches nothing
 * falls back to an unrecognized category that keeps the message as its category.
 */
package com.fr.nx.opt.impl.calcite.error;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ErrorCategoriesTest {

    @Test
    void searchesRealMessages() {
        assertEquals(ErrorCategories.TABLE_NOT_FOUND, ErrorCategories.search(
                "org.apache.calcite.runtime.CalciteContextException: At line 0, column 0: Object 'nope' not found"));
        // A missing table counts as an error in the SQL itself.
        assertTrue(ErrorCategories.TABLE_NOT_FOUND.isErrorSQL());
        assertEquals(ErrorCategories.NOT_BE_GROUPED,
                ErrorCategories.search("At line 0, column 0: Expression 'name' is not being grouped"));
        assertEquals(ErrorCategories.FUNCTION_ARGS_TYPE_NOT_MATCHED, ErrorCategories.search(
                "Cannot apply 'REGEXP' to arguments of type '<INTEGER> REGEXP <CHAR(3)>'."));
        // A statement parsed as UPDATE that fails the cast to SELECT maps to the cast-failure
        // category.
        assertEquals(ErrorCategories.NODE_TYPE_CAST_FAILED, ErrorCategories.search("class com.alibaba.druid.sql."
                + "ast.statement.SQLUpdateStatement cannot be cast to class com.alibaba.druid.sql.ast.statement."
                + "SQLSelectStatement"));
        // A connection failure matches no known category.
        ErrorCategory unknown = ErrorCategories.search("Communications link failure");
        assertInstanceOf(UnrecognizedErrorCategory.class, unknown);
        assertEquals("Communications link failure", unknown.category());
    }
}
