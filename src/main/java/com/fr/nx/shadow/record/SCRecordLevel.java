package com.fr.nx.shadow.record;

/**
 * Level of a problem found in a template.
 */
public enum SCRecordLevel {
    QUESTION
}
