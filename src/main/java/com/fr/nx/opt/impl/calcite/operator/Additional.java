package com.fr.nx.opt.impl.calcite.operator;

import com.fr.nx.opt.impl.calcite.base.DataBaseType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * to describe whether a blink of function or operator should active on some database.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Additional {

    /**
     * database types that operator or function can be used
     */
    DataBaseType[] dbTypes() default {DataBaseType.DEFAULT};

    /**
     * false removes the field from every database type's table.
     */
    boolean enable() default true;

    /**
     * Still included, but a warning naming the field and its fault is logged.
     */
    boolean experimental() default false;

    String fault() default "";
}
