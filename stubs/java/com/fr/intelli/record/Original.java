package com.fr.intelli.record;

/** Stand-in for the host's class: who sends a recorded point. */
public enum Original {
    PLUGIN
}
