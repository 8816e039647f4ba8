package com.fr.stable.script;

import com.fr.script.Calculator;

/**
 * Stand-in for the host's interface: a node of a parsed formula.
 */
public interface Node {

    Object eval(Calculator calculator);

    /**
     * @return the names of the parameters this node refers to
     */
    String[] parserParameter();
}
