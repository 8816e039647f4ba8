package com.fr.nx.shadow.designer.listener;

import java.awt.event.MouseAdapter;

/**
 * Mouse listener that leads from a record item to its jumper.
 */
public abstract class AbstractSCJumperListener extends MouseAdapter {
}
