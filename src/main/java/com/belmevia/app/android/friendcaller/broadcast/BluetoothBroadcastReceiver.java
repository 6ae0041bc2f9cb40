package com.belmevia.app.android.friendcaller.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.belmevia.lib.androidlog.Ln;

/**
 * Follows a Bluetooth headset: the call audio goes over its SCO link while it is connected.
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

	public void registerSelf(Context context) {
		context.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
		Ln.d("fc_tmp", "Bluetooth headset state: %d", state);
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(state == BluetoothProfile.STATE_CONNECTED) {
			am.startBluetoothSco();
			am.setBluetoothScoOn(true);
		} else if(state == BluetoothProfile.STATE_DISCONNECTED) {
			am.setBluetoothScoOn(false);
			am.stopBluetoothSco();
		}
	}
}
