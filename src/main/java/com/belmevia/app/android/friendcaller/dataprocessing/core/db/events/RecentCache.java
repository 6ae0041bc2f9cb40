/*
 * Records which user ids have recent messages and which have recent calls, in two separate sets.
 * add files a single event, and the two setRecent methods replace a whole set from a list.
 * contains checks both sets.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.common.Message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentCache {
    private static final RecentCache __instance = new RecentCache();

    public static RecentCache instance() {
        return __instance;
    }

    private final Set<String> _messageCache;
    private final Set<String> _callCache;

    public RecentCache() {
        _messageCache = new HashSet<String>();
        _callCache = new HashSet<String>();
    }

    public void add(Event<?> event) {
        if (event == null)
            return;

        // Any event that is not a Message, a Call or otherwise, goes into the call set.
        if (event instanceof Message) {
            _messageCache.add(event.getUserid());
        } else {
            _callCache.add(event.getUserid());
        }
    }

    public void setRecentMessages(List<Message> data) {
        // Cleared first so the list replaces the set rather than adding to it.
        _messageCache.clear();
        for (Message message : data) {
            _messageCache.add(message.getUserid());
        }
    }

    public void setRecentCalls(List<Call> data) {
        _callCache.clear();
        for (Call call : data) {
            _callCache.add(call.getUserid());
        }
    }

    public boolean contains(String userid) {
        // True if the user has either a recent message or a recent call.
        return _messageCache.contains(userid) || _callCache.contains(userid);
    }
}
