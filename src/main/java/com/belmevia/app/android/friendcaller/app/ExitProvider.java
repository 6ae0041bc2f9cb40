/*
 * Boolean data provider whose value starts as false.
 */
package com.belmevia.app.android.friendcaller.app;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;

public class ExitProvider extends BaseDataProvider<Boolean> {

	public ExitProvider() {
		internalSetData(false);
	}
}
