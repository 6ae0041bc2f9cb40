/*
 * Gathers static accessors for the app's data providers in one place. Four of them return a
 * provider's own singleton directly. The rest fetch the provider from the event listener held by
 * the FriendCallerServiceMediator singleton and look it up again on every call, so the result
 * follows whichever listener the mediator holds at that moment.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import com.belmevia.app.android.friendcaller.dataprocessing.calls.CallHistoryProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditsProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.favorites.ContactExtraProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.finishedinitialization.FinishedInitializationProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.groups.GroupsProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.messages.MessagesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.MetaOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.presence.PresenceProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInProvider;

public class Providers {

    public static PresenceProvider getPresenceProvider() {
        return PresenceProvider.instance();
    }

    public static ContactExtraProvider getContactExtraProvider() {
        return ContactExtraProvider.instance();
    }

    public static GroupsProvider getGroupsProvider() {
        return GroupsProvider.instance();
    }

    /**
     * Like every listener-backed getter except getGroupCallProvider, this dereferences the event
     * listener without a check, so it needs the mediator's listener to be set.
     */
    public static CallHistoryProvider getCallHistoryProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getCallHistoryProvider();
    }

    public static MessagesProvider getMessagesProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getMessagesProvider();
    }


    public static ProfileProvider getProfileProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider();
    }

    /**
     * Returns the listener's call provider under the callbar name used by callers.
     */
    public static CallpaneProvider getCallbarProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getCallProvider();
    }

    public static CallInProvider getIncomingCallProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getIncomingCallProvider();
    }

    public static OpenInvitesProvider getOpenInvitesProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getOpenInvitesProvider();
    }

    /**
     * Maps to the listener's credits update provider.
     */
    public static CreditsProvider getCreditsProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider();
    }

    /**
     * Maps to the listener's status change provider.
     */
    public static OnlineStatusProvider getOnlineStatusProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getStatusChangeProvider();
    }

    public static FinishedInitializationProvider getFinishedInitializationProvider() {
        return FriendCallerServiceMediator.instance().getEventListener().getFinishedInitializationProvider();
    }

    /**
     * The only listener-backed getter that tolerates a missing listener: it returns null in that
     * case, so callers must handle a null provider.
     */
    public static GroupCallProvider getGroupCallProvider() {
        return FriendCallerServiceMediator.instance().getEventListener() == null ? null : FriendCallerServiceMediator
                .instance().getEventListener().getGroupCallProvider();
    }

    public static MetaOfferProvider getOfferProvider() {
        return MetaOfferProvider.instance();
    }

}
