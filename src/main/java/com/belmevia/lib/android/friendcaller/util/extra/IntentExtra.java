/*
 * Helpers for intents that start activities and services and pass data between components.
 * sendExtraData stores an arbitrary object in GlobalStorage and puts only its UUID key into the
 * intent, so the object itself is never parcelled. The receiver rebuilds the UUID from the two
 * long extras.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.storage.GlobalStorage;

import java.util.List;
import java.util.UUID;

public class IntentExtra {

	private static final String EXTRA_DATA_LEASTSIGBITS = "com.belmevia.app.android.friendcaller.dataLeastSigBits";
	private static final String EXTRA_DATA_MOSTSIGBITS = "com.belmevia.app.android.friendcaller.dataMostSigBits";
	private static final String EXTRA_DATA_NONPARCELABLE = "com.belmevia.app.android.friendcaller.dataNonParcelabel";
	
	private static final String EXTRA_DATA_FORWARD_BUNDLE = "extra_data_forward_bundle";

	public static UUID sendExtraData(Intent intent, Object data){	
		UUID key = GlobalStorage.put(data);
		// A UUID cannot go into an extra directly, so it is split into its two 64-bit halves; both
		// are needed to rebuild it.
		intent.putExtra(EXTRA_DATA_LEASTSIGBITS, key.getLeastSignificantBits());
		intent.putExtra(EXTRA_DATA_MOSTSIGBITS, key.getMostSignificantBits());		
		intent.putExtra(EXTRA_DATA_NONPARCELABLE, true);
		return key;
	}
	
	
	public static void sendKeyToExtraData(Intent intent, UUID key){
		if(key == null){
			// A null key trips the assertion only when assertions are enabled; either way no
			// extras are written.
			assert(false);
		}
		else{
			intent.putExtra(EXTRA_DATA_LEASTSIGBITS, key.getLeastSignificantBits());
			intent.putExtra(EXTRA_DATA_MOSTSIGBITS, key.getMostSignificantBits());
		}
	}
	
	
	public static void openUrl(Context context, String url){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(i);
	}
	
	public static void startIntentService(Context context, Intent intent, Class<?> c) {
		// Copies the intent so the caller's instance keeps its original target class.
		Intent i = new Intent(intent);
		i.setClass(context, c);
		context.startService(i);
	}
	
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return list.size() > 0;
	}

	
	public static Intent createForwardIntent(Context context, Class<?> cls, Intent src){
		Intent intent = new Intent(context, cls);
		if(src != null){
			// The source intent is nested whole as a Parcelable extra under
			// EXTRA_DATA_FORWARD_BUNDLE.
			intent.putExtra(EXTRA_DATA_FORWARD_BUNDLE, src);
		}
		return intent;	
	}	
}
