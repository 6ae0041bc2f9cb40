package com.belmevia.app.android.friendcaller.globalcallpane.callin;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;

/**
 * Provider of the incoming call: IncomingCallEventListener sets each update, CallinHandler opens
 * the incoming-call screen on a new call, and CallinActivity follows its status.
 */
public class CallInProvider extends BaseDataProvider<CallInData> {
}
