/*
 * Provider of Credits data whose behaviour all comes from BaseDataProvider, typed to Credits.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.credits;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;
import com.belmevia.lib.android.friendcaller.common.Credits;

public class CreditsProvider extends BaseDataProvider<Credits>  {

}
