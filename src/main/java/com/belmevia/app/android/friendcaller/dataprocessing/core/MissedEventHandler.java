/*
 * Watches content providers for missed calls and missed chat messages and turns their changes into
 * system notifications through Notifier. Content observers registered in start fire
 * onMessageUpdate or onCallUpdate. Each of these re-queries its provider, compares every user's
 * current count with the count cached from the previous pass, and collects only the users whose
 * count changed. An increase marks the change as needing sound, while users missing from the
 * latest query are dropped from the cache and have their user notification cancelled. Other code
 * reads the two caches through the getters to test whether a user has missed messages or calls.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.services.notifier.MissedMessageNotification;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.common.MissedCall;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MissedEventHandler {

    private static final MissedEventHandler __instance = new MissedEventHandler();

    public static MissedEventHandler instance() {
        return MissedEventHandler.__instance;
    }

    /**
     * Last missed message count seen per user id; a user whose first seen count is zero is never
     * stored, since that equals the default of zero.
     */
    private final Map<String, Integer> _messageCache = new HashMap<String, Integer>();
    /**
     * Last MissedCall row seen per user id, used both to detect count changes and to supply the
     * first-missed time read by isMissedCall.
     */
    private final Map<String, MissedCall> _callCache = new HashMap<String, MissedCall>();

    /**
     * With a null Handler, onChange runs directly on the thread that delivers the notification,
     * and synchronized keeps calls on this observer from overlapping.
     */
    private final ContentObserver _messageObserver = new ContentObserver(null) {
        public synchronized void onChange(boolean selfChange) {

            Ln.d("fc_db", "MissedEventHandler.Messagebserver.onChange() - %b", selfChange);
            super.onChange(selfChange);
            onMessageUpdate();
        }
    };

    /**
     * Shared by two registrations in start, so a change under either the calls URI or the missed
     * call URI triggers onCallUpdate.
     */
    private final ContentObserver _callObserver = new ContentObserver(null) {
        public synchronized void onChange(boolean selfChange) {

            Ln.d("fc_db", "MissedEventHandler.CallObserver.onChange() - %b", selfChange);
            super.onChange(selfChange);
            onCallUpdate();
        }
    };

    /**
     * Nothing fires until this is called. notifyForDescendants is true, so changes to URIs below
     * these roots also fire. One try covers all three registrations, so a failure is printed and
     * the registrations after it are skipped.
     */
    public void start(Context context) {
        try {
            context.getContentResolver().registerContentObserver(EventContentProvider.createMessagesUri(), true,
                    _messageObserver);
            context.getContentResolver().registerContentObserver(EventContentProvider.createCallsUri(), true,
                    _callObserver);
            context.getContentResolver().registerContentObserver(MissedCallContentProvider.CONTENT_URI, true,
                    _callObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering an observer removes it from every URI it was registered on, so the call
     * observer's two registrations need only one call. The caches are left unchanged.
     */
    public void stop(Context context) {
        try {
            context.getContentResolver().unregisterContentObserver(_messageObserver);
            context.getContentResolver().unregisterContentObserver(_callObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts or cancels the single combined missed call notification. The total sums counts over
     * the whole cache after the refresh, not just the changed users: with cache A:2 and B:1 it
     * shows 3. It is reposted even when nothing changed, with sound off in that case, and is
     * skipped entirely when the query returned no cursor.
     */
    public void onCallUpdate() {
        Ln.d("fc_db", "MissedEventHandler.onCallUpdate()");
        try {
            Out<Boolean> containsSound = new Out<Boolean>();

            List<MissedCall> notifications = createCallNotifications(containsSound);

            if (notifications != null) {
                int sum = 0;
                for (MissedCall cur : _callCache.values()) {
                    if (cur != null) {
                        sum += cur.count;
                    }
                }
                if (!_callCache.isEmpty()) {
                    Notifier.instance().missedCallNotification(FriendCallerApp.getAppContext(), sum, containsSound.value);
                } else {
                    Notifier.instance().cancelMissedCallNotification(FriendCallerApp.getAppContext());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only users whose count differs from the cached one, updating the cache for them, or
     * null when the query gives no cursor. With a cached count of 2, a row of 3 is returned with
     * sound, a row of 1 is returned without sound, and a row of 2 is left out.
     */
    private List<MissedCall> createCallNotifications(Out<Boolean> containsSound) {
        Ln.d("fc_db", "MissedEventHandler.createCallNotifications()");
        List<MissedCall> notifications = new ArrayList<MissedCall>();
        Cursor c = FriendCallerApp.getAppContext().getContentResolver()
                .query(MissedCallContentProvider.CONTENT_URI, null, null, null, null);

        if (c != null) {
            try {

            Ln.d("fc_db", "MissedEventHandler.createCallNotifications() - cursor size: %d", c.getCount());
            boolean foundSound = false;

            Set<String> usedItems = new HashSet<String>();
            while (c.moveToNext()) {
                MissedCall call = MissedCall.create(c);

                // Rows that MissedCall.create cannot build are skipped and not marked as used, so
                // any cache entry for that user is removed by the pruning below.
                if (call != null) {
                    usedItems.add(call.userid);

                    int cached = getCachedCallCount(call.userid);

                    Ln.d("fc_db", "Cached: %d, %s, %s, %d / %d", call.firstTime, call.userid, call.lastname, call.count, cached);

                    if (call.count != cached) {
                        _callCache.put(call.userid, call);
                        foundSound |= call.count > cached;
                        notifications.add(call);
                        Ln.d("fc_db", "MissedEventHandler.createCallNotifications(): %s / %s / %d", call.userid,
                                call.lastname, call.count);
                    }
                }
            }
            if (containsSound != null) {
                containsSound.value = foundSound;
            }
            // Runs only after the whole cursor has been read, so the set of used ids is complete
            // before pruning.
            removeUnusedItemsFromCache(_callCache, usedItems);
            return notifications;
            } finally {
                c.close();
            }
        } else {
            Ln.d("fc_error", "* * * Error: MissedEventHandler.onMessageUpdate() - MissedEvent cursor is null!");
        }

        return null;
    }


    /**
     * Posts one notification per changed user, but only the last one carries the batch's sound
     * flag. A batch of three changes therefore plays sound at most once, on the third.
     */
    public void onMessageUpdate() {
        Ln.d("fc_db", "MissedEventHandler.onMessageUpdate()");
        try {
            Out<Boolean> containsSound = new Out<Boolean>();

            List<MissedMessageNotification> notifications = createMessageNotifications(containsSound);

            if (notifications != null) {
                for (int i = 0; i < notifications.size(); i++) {
                    MissedMessageNotification cur = notifications.get(i);
                    boolean sound = i == notifications.size() - 1 ? containsSound.value : false;
                    Ln.d("fc_db", "MissedEventHandler.onMessageUpdate() - %s / %s", cur.userid, cur.lastname);
                    Notifier.instance().messageNotification(FriendCallerApp.getAppContext(), cur, sound);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like createCallNotifications but per chat sender. It reads the count from the
     * missedcount column and builds a MissedMessageNotification that keeps its own per-user sound
     * flag. Returns null when the query gives no cursor.
     */
    private List<MissedMessageNotification> createMessageNotifications(Out<Boolean> containsSound) {
        List<MissedMessageNotification> notifications = new ArrayList<MissedMessageNotification>();
        Uri uri = ChatContentProvider.createMissedEventUri();
        Cursor c = FriendCallerApp.getAppContext().getContentResolver().query(uri, null, null, null, null);

        if (c != null) {
            try {

            // Column indices are looked up once before the loop and reused for every row.
            int idxMissed = c.getColumnIndex("missedcount");

            int idxEventId  = c.getColumnIndex(BaseEventTable.Column.EventId.getName());
            int idxUserId  = c.getColumnIndex(BaseEventTable.Column.UserId.getName());
            int idxDescription = c.getColumnIndex(BaseEventTable.Column.Description.getName());
            int idxTimevalue = c.getColumnIndex(BaseEventTable.Column.Timevalue.getName());
            int idxFirstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getName());
            int idxLastname = c.getColumnIndex(BaseContactTable.Column.Lastname.getName());
            int idxEmail = c.getColumnIndex(BaseContactTable.Column.Email.getName());

            boolean foundSound = false;

            Set<String> usedItems = new HashSet<String>();
            while (c.moveToNext()) {
                String eventId = c.getString(idxEventId);

                int missedEventCount = c.getInt(idxMissed);
                String userid = c.getString(idxUserId);
                String description = c.getString(idxDescription);

                long timevalue = c.getLong(idxTimevalue);

                String firstname = c.getString(idxFirstname);
                String lastname = c.getString(idxLastname);
                String email = c.getString(idxEmail);
                usedItems.add(userid);

                int cached = getCachedMessage(userid);

                Ln.d("fc_db", "Cached: %s, %s, %s, %d / %d", userid, eventId, lastname, missedEventCount, cached);

                // Counts are compared for inequality, so a drop also refreshes the cache and the
                // notification, just without sound.
                if (missedEventCount != cached) {
                    _messageCache.put(userid, missedEventCount);
                    boolean sound = missedEventCount > cached;
                    foundSound |= sound;
                    MissedMessageNotification notificiton = new MissedMessageNotification(eventId, userid,
                            missedEventCount, description, timevalue, firstname, lastname, email, sound);
                    notifications.add(notificiton);
                }
            }
            if (containsSound != null) {
                containsSound.value = foundSound;
            }
            removeUnusedItemsFromCache(_messageCache, usedItems);
            } finally {
                c.close();
            }
        } else {
            Ln.d("fc_error", "* * * Error: MissedEventHandler.onMessageUpdate() - MissedEvent cursor is null!");
            notifications = null;
        }

        return notifications;
    }

    /**
     * Collects the keys first and removes them afterwards, because removing from a HashMap while
     * iterating its key set would throw ConcurrentModificationException. Every removed user also
     * has their user notification cancelled, for either cache.
     */
    private void removeUnusedItemsFromCache(Map<String, ?> cache, Set<String> usedItems) {
        List<String> toRemove = new ArrayList<String>();
        for (String cachedId : cache.keySet()) {
            if (!usedItems.contains(cachedId)) {
                toRemove.add(cachedId);
            }
        }

        for (String cur : toRemove) {
            cache.remove(cur);
            Notifier.instance().cancelUserNotification(FriendCallerApp.getAppContext(), cur);
        }
    }


    /**
     * Returns 0 for unknown users, so a user's first nonzero count counts as an increase and plays
     * sound.
     */
    public int getCachedMessage(String userid) {
        Integer cached = _messageCache.get(userid);
        return cached != null ? cached : 0;
    }

    public int getCachedCallCount(String userid) {
        MissedCall cached = _callCache.get(userid);
        return cached != null ? cached.count : 0;
    }

    public MissedCall getCachedCall(String userid) {
        return _callCache.get(userid);
    }

    /**
     * True for any cached user, including one whose cached count has dropped to zero.
     */
    public boolean hasMissedMessages(String userid) {
        return _messageCache.get(userid) != null;
    }

    /**
     * True only when a first-missed time is set and the given time is at or after it. With
     * firstTime 1000, time 1500 gives true and 900 gives false. A firstTime of 0 or a user with no
     * cache entry always gives false.
     */
    public boolean isMissedCall(String userid, long time) {
        MissedCall cached = _callCache.get(userid);

        if (cached != null) {
            return cached.firstTime > 0 && (time >= cached.firstTime);
        }

        return false;
    }
}
