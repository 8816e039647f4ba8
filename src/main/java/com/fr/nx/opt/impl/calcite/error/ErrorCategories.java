/*
 * Sorts error message strings into known categories. At class initialisation every static field
 * declared as ErrorCategory is gathered by reflection into CATEGORY_LIST, and search returns the
 * first listed category whose match accepts the message. If none matches, it returns a new
 * UnrecognizedErrorCategory that wraps the message itself. Category names double as human-readable
 * labels, and SYNTAX_ERROR, TOKEN_EFO and TABLE_NOT_FOUND are the ones flagged as SQL errors.
 */
package com.fr.nx.opt.impl.calcite.error;

import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ErrorCategories {

    public static final ErrorCategory NOT_BE_GROUPED = new KeywordsErrorCategory("Column 'xxx' is not being grouped", "is not being grouped");

    public static final ErrorCategory UNSUPPORTED_AT_VAR = new KeywordsErrorCategory("Unsupported '@' start variant");

    /**
     * Split into two checks so the function name between the quotes can vary, for example "Cannot
     * apply 'SUM' to arguments of type 'SUM(<VARCHAR>)'".
     */
    public static final ErrorCategory FUNCTION_ARGS_TYPE_NOT_MATCHED = new KeywordsErrorCategory("Cannot apply 'XXX' to arguments of type") {
        @Override
        public boolean match(String s) {
            return s.startsWith("Cannot apply ") && s.contains("to arguments of type");
        }
    };

    public static final ErrorCategory SORT_COL_NOT_FOUND = new KeywordsErrorCategory("Column 'xxx' not found in any table", " not found in any table");

    public static final ErrorCategory CONVERT_FUNC_FAIL = new KeywordsErrorCategory("while converting") {
        @Override
        public String description() {
            return "always occurred by unsupported functions.";
        }
    };

    public static final ErrorCategory NODE_TYPE_CAST_FAILED = new KeywordsErrorCategory("XXX cannot be cast to YYY", " cannot be cast to ");

    public static final ErrorCategory TYPE_NOT_MATCH = new KeywordsErrorCategory("Cannot add expression of different type to set:");

    public static final ErrorCategory NOT_COMPARABLE_EACH_OTHER = new KeywordsErrorCategory("Operands xxx, yyy not comparable to each other", "not comparable to each other");

    /**
     * The pattern is a log prefix, so only messages carrying that exact tag match.
     */
    public static final ErrorCategory NO_RULE_MATCHED = new KeywordsErrorCategory("No rules matched", "[SQL-TUNING][Calcite]No rules matched. Result sql");

    public static final ErrorCategory COLUMN_NOT_FOUND = new KeywordsErrorCategory(" Column 'aaa' not found in table 'X'") {
        @Override
        public boolean match(String s) {
            return s.startsWith("Column ") && s.contains(" not found in table");
        }
    };

    public static final ErrorCategory COLUMN_IS_AMBIGUOUS = new KeywordsErrorCategory("Column 'ctr_type' is ambiguous", " is ambiguous");

    public static final ErrorCategory SYNTAX_ERROR = new KeywordsErrorCategory(true, "syntax error");

    public static final ErrorCategory TOKEN_EFO = new KeywordsErrorCategory(true, "token EOF");

    public static final ErrorCategory TABLE_NOT_FOUND = new KeywordsErrorCategory(true, "Object 'xxx' not found") {
        @Override
        public boolean match(String s) {
            // Both fragments may appear anywhere in any order, so this also accepts many other
            // "not found" messages that contain "Object ".
            return s.contains("Object ") && s.contains(" not found");
        }
    };

    public static final ErrorCategory ERROR_SQL_WHILE_EXECUTING = new KeywordsErrorCategory("You have an error in your SQL syntax");

    /**
     * 静态初始化时，本类中所有ErrorCategory类型的字段都会通过反射添加到这里
     */
    public static final List<ErrorCategory> CATEGORY_LIST = new ArrayList<>();

    static {
        // Runs after all field initialisers above, because static initialisation follows textual
        // order; placed earlier, it would add nulls.
        initCategories();
    }

    static void initCategories() {
        // getDeclaredFields promises no order, so when a message fits several categories, which
        // one search returns depends on the order the JVM reports.
        for (Field field : ErrorCategories.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Tests the declared field type, so only fields declared as ErrorCategory (or a
            // supertype) are collected; a field declared as KeywordsErrorCategory would be
            // skipped, and CATEGORY_LIST itself is excluded.
            if (field.getType().isAssignableFrom(ErrorCategory.class)) {
                try {
                    // For a static field the argument to get is ignored; calling initCategories
                    // again would append every category a second time.
                    CATEGORY_LIST.add((ErrorCategory) field.get(ErrorCategories.class));
                } catch (IllegalAccessException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public static ErrorCategory search(String msg){
        for (ErrorCategory errCat : CATEGORY_LIST) {
            if (errCat.match(msg)) {
                return errCat;
            }
        }
        // Never returns null: an unmatched message yields a fresh category whose name is the
        // message.
        return new UnrecognizedErrorCategory(msg);
    }
}
