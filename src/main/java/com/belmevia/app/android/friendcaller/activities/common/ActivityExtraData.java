/*
 * Shared string keys for a forward action and its bundle, used as activity extras.
 */
package com.belmevia.app.android.friendcaller.activities.common;

public class ActivityExtraData {
	public static final String FORWARD_ACTION = "extra_data_forward_action";
	public static final String FORWARD_BUNDLE = "extra_data_forward_bundle";
}
