/*
 * Base type for a classifier of error messages, with a category name, a description and an
 * SQL-error flag.
 */
package com.fr.nx.opt.impl.calcite.error;

public abstract class ErrorCategory {

    public abstract boolean match(String msg);

    /**
     * 类别
     *
     * @return 类别
     */
    public abstract String category();

    /**
     * 得到描述
     *
     * @return 描述
     */
    public String description() {
        return category();
    }

    public boolean isErrorSQL(){
        return false;
    }
}
