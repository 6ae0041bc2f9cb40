/*
 * Reacts to newly found relations. It stops relation polling, refreshes friends, and shows a
 * notification with the count. It then sends an event set holding only the own user id on a
 * separate thread.
 */
package com.belmevia.app.android.friendcaller.util;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.androidlog.Ln;

import java.util.Set;

public class NewRelationsHandler {



    /**
     * Returns true only when the set is non-empty and all three steps, plus starting the update
     * thread, ran without throwing.
     */
    public static boolean handleNewRelationsFound(Set<String> newRelations) {
        try {
            if (newRelations != null && !newRelations.isEmpty()) {
                Ln.d("fc_tmp", ">>>>>>>>>>>>>>>>>>> newRelations is not empty: %d", newRelations.size());

                //stop rv poller
                RelationEventsPollingHandler.instance().stop();
                //refresh friends
                FriendCallerServiceMediator.instance().refreshFriends();
                //notify new friends found
                Notifier.instance().newFriends(FriendCallerApp.getAppContext(), newRelations.size());

                updateRelationEvents();
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static void updateRelationEvents() {
        Thread rveth = new Thread() {
            public void run() {
                // sends an empty event set for the own user
                try {
                    // Runs on its own thread so the caller is not blocked. A missing provider or
                    // profile throws here, and that is caught, so no event set is sent.
                    String uid = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider()
                            .getData().getId();
                    String eventSet = "<EventSet><EMail></EMail><Userid>" + uid
                            + "</Userid></EventSet>";
                    FriendCallerServiceMediator.instance().updateRelationEvents(eventSet);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        rveth.start();
    }
}
