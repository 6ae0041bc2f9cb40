/*
 * Offer list item that can be given an Activity to act with; the reference is weak, so once that
 * Activity is collected, or if none was set, getActivityContext falls back to the view's own
 * context.
 */
package com.belmevia.app.android.friendcaller.views.offerwall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

public class ViewOfferwallAdwhirlItem extends ViewOfferwallListItem {
	private WeakReference<Activity> _activityContext = new WeakReference<Activity>(null);

	public ViewOfferwallAdwhirlItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivityContext(Activity context){
		_activityContext = new WeakReference<Activity>(context);
	}

	@Override
	public Context getActivityContext()
	{
		Context activityContext =  _activityContext.get();
		if(activityContext == null)
			activityContext = this.getContext();
		return activityContext;
	}

	
}
