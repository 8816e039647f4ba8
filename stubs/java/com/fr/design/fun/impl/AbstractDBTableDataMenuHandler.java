package com.fr.design.fun.impl;

import com.fr.design.fun.DBTableDataMenuHandler;

/** Stand-in for the host's class: base of database data-set menu handlers. */
public abstract class AbstractDBTableDataMenuHandler implements DBTableDataMenuHandler {
}
