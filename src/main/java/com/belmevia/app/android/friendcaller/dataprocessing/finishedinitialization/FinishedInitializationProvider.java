/*
 * Data provider holding a single Boolean value, inheriting all behaviour unchanged.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.finishedinitialization;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;

public class FinishedInitializationProvider extends BaseDataProvider<Boolean> {

}
