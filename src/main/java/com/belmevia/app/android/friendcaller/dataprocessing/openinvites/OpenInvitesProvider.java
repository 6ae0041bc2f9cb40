/*
 * Specialises the string-keyed item provider for open invites and adds no members of its own.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.openinvites;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class OpenInvitesProvider extends StringKeyItemsProvider<OpenInvite> {


	
}
