/*
 * Keyed store of group calls by string key, with every behaviour inherited from
 * StringKeyItemsProvider.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groupcall;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.GroupCall;

public class GroupCallProvider extends StringKeyItemsProvider<GroupCall> {

}
