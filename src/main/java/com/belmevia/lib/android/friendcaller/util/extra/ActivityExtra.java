package com.belmevia.lib.android.friendcaller.util.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the app's activities. Data goes along through IntentExtra.sendExtraData, which the
 * started BaseActivity reads back with getExtraData().
 */
public class ActivityExtra {
	
	public static void startActivity(Context context, Class<?> c) {
		startActivity(context, c, null);
	}
	
	public static void startActivity(Context context, Class<?> c, Object data) {
		startActivity(context, c, false, data);
	}
	
	/**
	 * A context that is no Activity always starts the activity in a new task.
	 */
	public static void startActivity(Context context, Class<?> c, boolean newTask, Object data) {
		Intent intent = createIntent(context, c, data);
		if(newTask || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	public static void startActivityForResult(Activity activity, Class<?> c, int requestCode, Object data) {
		activity.startActivityForResult(createIntent(activity, c, data), requestCode);
	}
	
	/**
	 * A context that is no Activity opens the page in a new task, as startActivity does.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	private static Intent createIntent(Context context, Class<?> c, Object data) {
		Intent intent = new Intent(context, c);
		if(data != null) {
			IntentExtra.sendExtraData(intent, data);
		}
		return intent;
	}
}
