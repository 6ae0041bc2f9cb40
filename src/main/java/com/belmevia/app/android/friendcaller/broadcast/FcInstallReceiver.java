/*
 * Hands every broadcast it receives to one MdotmReceiver held for the life of this receiver
 * object.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.android.friendcaller.thirdparty.mdotm.MdotmReceiver;

public class FcInstallReceiver extends BroadcastReceiver {
	private MdotmReceiver _mdotm = new MdotmReceiver();

	public FcInstallReceiver() {		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		_mdotm.onReceive(context, intent);
	}


}
