/*
 * Single shared instance holding two concurrent maps keyed by PreparedQuery: avatar queries
 * registered with put, and blocked queries registered with block together with a TunedQuery.
 * remove and clear act on both maps together, while exist and isBlocked each check only one.
 */
package com.fr.nx.opt.rt.db;

import com.fr.nx.opt.rt.db.query.AvatarQuery;
import com.fr.nx.opt.rt.db.query.PreparedQuery;
import com.fr.nx.opt.rt.db.query.TunedQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TDAvatarQueryManager {

    private final Map<PreparedQuery, AvatarQuery> avatarQueries = new ConcurrentHashMap<>();
    private final Map<PreparedQuery, TunedQuery> helplessQueries = new ConcurrentHashMap<>();

    public static TDAvatarQueryManager getInstance() {
        return InstanceHolder.instance;
    }

    public void block(PreparedQuery preparedQuery, TunedQuery remark) {
        // ConcurrentHashMap rejects null keys and values, so a null query or remark throws
        // NullPointerException; the same holds for put.
        this.helplessQueries.put(preparedQuery, remark);
    }

    public boolean isBlocked(PreparedQuery preparedQuery) {
        return this.helplessQueries.containsKey(preparedQuery);
    }

    public void put(PreparedQuery preparedQuery, AvatarQuery avatarQuery) {
        this.avatarQueries.put(preparedQuery, avatarQuery);
    }

    public AvatarQuery get(PreparedQuery preparedQuery) {
        return this.avatarQueries.get(preparedQuery);
    }

    public TunedQuery getBlocked(PreparedQuery preparedQuery) {
        return this.helplessQueries.get(preparedQuery);
    }

    public boolean exist(PreparedQuery preparedQuery) {
        return this.avatarQueries.containsKey(preparedQuery);
    }

    public void remove(PreparedQuery preparedQuery) {
        this.avatarQueries.remove(preparedQuery);
        this.helplessQueries.remove(preparedQuery);
    }

    public void clear() {
        this.avatarQueries.clear();
        this.helplessQueries.clear();
    }

    public Collection<AvatarQuery> getAllAvatars() {
        // A live, modifiable values view: removing through it removes entries from the map, unlike
        // the read-only views below.
        return this.avatarQueries.values();
    }
    
    public Map<PreparedQuery, AvatarQuery> getAllTuned() {
        return Collections.unmodifiableMap(this.avatarQueries);
    }
    
    public Map<PreparedQuery, TunedQuery> getAllBlocked() {
        return Collections.unmodifiableMap(this.helplessQueries);
    }


    private static final class InstanceHolder {
        /**
         * Created once, by class initialization on the first getInstance call.
         */
        static final TDAvatarQueryManager instance = new TDAvatarQueryManager();
    }
}
