/*
 * BaseDataProvider specialised to ConnectivityStatus values, with no members beyond those it
 * inherits.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.statuschange;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;

public class OnlineStatusProvider extends BaseDataProvider<ConnectivityStatus> {
	
}
