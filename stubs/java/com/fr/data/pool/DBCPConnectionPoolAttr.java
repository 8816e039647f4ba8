package com.fr.data.pool;

/** Stand-in for the host's class: settings of a connection pool. */
public class DBCPConnectionPoolAttr {

    private int initialSize = 0;
    private int maxActive = 50;
    private long maxWait = 10000L;

    public String toValueListString() {
        return initialSize + "," + maxActive + "," + maxWait;
    }
}
