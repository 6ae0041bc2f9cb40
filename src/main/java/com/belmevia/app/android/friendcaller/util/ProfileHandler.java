/*
 * Singleton helpers that read the current profile from the profile provider. They answer whether
 * SMS can be sent, what the own user id is, and whether an id belongs to the user or to the
 * profile's call-me link. Each helper returns false or null when the provider or the profile is
 * missing.
 */
package com.belmevia.app.android.friendcaller.util;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ProfileHandler {

    private static ProfileHandler __instance = new ProfileHandler();

    public static ProfileHandler instance() {
        return __instance;
    }

    public boolean isSmsAvailable() {
        ProfileProvider pp = Providers.getProfileProvider();
        if (pp != null && pp.getData() != null) {
            Profile profile = pp.getData();
            // SMS counts as available when a DID number is present, or when the own number is both
            // present and verified; a stored but unverified own number alone is not enough.
            boolean smsWithOwnNumber = profile.isOwnNumberVerified() && !StringExtra.isNullOrEmpty(profile.getOwnNumber());
            boolean smsWithDidNumber = !StringExtra.isNullOrEmpty(profile.getDidNumber());
            return smsWithDidNumber || smsWithOwnNumber;
        }
        return false;
    }

    public String getProfileUserId() {
        String userId = null;

        ProfileProvider profileProvider = Providers.getProfileProvider();
        if (profileProvider != null) {
            Profile profile = profileProvider.getData();
            userId = (profile != null ? profile.getId() : null);
        }
        return userId;
    }

    public Profile getProfile() {
        ProfileProvider profileProvider = Providers.getProfileProvider();
        return (profileProvider != null ? profileProvider.getData() : null);
    }

    /**
     * A null id, a missing provider, a missing profile or a profile without an id all yield false.
     */
    public boolean isProfileUserId(String userid) {
        if(userid != null) {
            ProfileProvider profileProvider = Providers.getProfileProvider();
            if (profileProvider != null) {
                Profile profile = profileProvider.getData();
                if (profile != null && profile.getId() != null) {
                    return userid.equals(profile.getId());
                }
            }
        }
        return false;
    }

    public boolean isCallmeLink(JoinedContact contact) {
        return contact  == null ? false :  isCallmeLink(contact.getId());
    }
    public boolean isCallmeLink(Contact contact) {
        return contact == null ? false : isCallmeLink(contact.getId());
    }


    public boolean isCallmeLink(String userId) {
        try {
            // Any exception, including one from a missing provider, is caught and yields false.
            // The id must equal the id of the profile's call-me link, and no link means false.
            if (userId != null && Providers.getProfileProvider().getData() != null) {
                CallMeLink link = Providers.getProfileProvider().getData().getCallMeLink();
                return link == null ? false : userId.equals(link.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
