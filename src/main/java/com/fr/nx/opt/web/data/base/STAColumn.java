/*
 * Names a report column and extracts its cell value from objects.
 */
package com.fr.nx.opt.web.data.base;

public interface STAColumn<T> {

    String name();

    Object get(T object);
}
