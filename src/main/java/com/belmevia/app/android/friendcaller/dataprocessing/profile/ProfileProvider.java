/*
 * BaseDataProvider specialised to Profile values, adding no members of its own.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.profile;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;
import com.belmevia.lib.android.friendcaller.common.Profile;

public class ProfileProvider extends BaseDataProvider<Profile> {

}
