/*
 * Stand-in for the AdWhirl SDK's AdWhirlLayout: a plain, empty view where the ad banner would be.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public static interface AdWhirlInterface {
		public void adWhirlGeneric();
		public void onAdWhirlFailure();
	}

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}

	public void setMaxWidth(int width) {
	}

	public void setMaxHeight(int height) {
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
	}
}
