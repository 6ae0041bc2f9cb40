/*
 * Callback taking changed data as an untyped Object, plus an accessor for a Handler.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.os.Handler;

public interface ICrossThreadDataChangedListener {
	void onDataChanged(Object data);
	Handler getHandler();
}
