/*
 * Tracks message ids per user in a map of user id to a set of ids. Every method synchronizes on
 * the instance, so calls from different threads run one at a time. A null user id is ignored by
 * every method: clear and add do nothing, and remove and contains return false. Callers can use
 * the shared instance or create their own.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/***
 * Keeps a set of message ids per user id.
 */
public class NewMessageCache {

    private static final NewMessageCache __instance = new NewMessageCache();

    public static NewMessageCache instance() {
        return __instance;
    }

    private final Map<String, Set<String>> _messageCache;

    public NewMessageCache() {
        _messageCache = new HashMap<String, Set<String>>();
    }

    public synchronized void clear() {
        _messageCache.clear();
    }

    /**
     * Drops the user's whole set of message ids.
     */
    public synchronized void clear(String userid) {
        if (userid == null)
            return;
        _messageCache.remove(userid);
    }

    public synchronized void add(String userid, String messageId) {
        if (userid == null)
            return;
        // The user's set is created on the first add for that user.
        Set<String> set = _messageCache.get(userid);
        if (set == null) {
            set = new HashSet<String>();
            _messageCache.put(userid, set);
        }
        set.add(messageId);
    }

    public synchronized boolean remove(String userid, String messageId) {
        boolean result = false;
        if (userid == null)
            return false;

        Set<String> set = _messageCache.get(userid);
        if (set != null) {
            // Removing the last id leaves an empty set in the map, and contains still returns
            // false for it.
            result = set.remove(messageId);
        }

        return result;
    }

    public synchronized boolean contains(String userid, String id) {
        boolean result = false;
        if (userid == null)
            return false;
        Set<String> set = _messageCache.get(userid);
        if (set != null) {
            result = set.contains(id);
        }
        return result;
    }

}
