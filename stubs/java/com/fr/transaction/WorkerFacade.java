package com.fr.transaction;

/** Stand-in for the host's class: a change of configurations run by {@link Configurations#modify}. */
public abstract class WorkerFacade {

    /**
     * @param targets the configuration classes the worker changes
     */
    public WorkerFacade(Class<?>... targets) {
    }

    public abstract void run();
}
