package com.fr.restriction;

/** Stand-in for the host's class: work stopped because memory ran short. */
public class MemoryAlarmException extends RuntimeException {
}
