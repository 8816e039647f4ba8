package com.fr.transaction;

/**
 * Stand-in for the host's class: runs configuration changes one at a time. Bound configuration values
 * are written to the store as they are set, so the change is persisted when the worker returns.
 */
public class Configurations {

    public static synchronized void modify(WorkerFacade worker) {
        worker.run();
    }
}
