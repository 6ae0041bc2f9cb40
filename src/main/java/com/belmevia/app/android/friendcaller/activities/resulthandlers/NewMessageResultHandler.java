/*
 * Turns a friend picked under PICK_FRIEND into a NewMessageActivity launch that carries the chosen
 * user id. onActivityResult ignores null data and other request codes, reads
 * "fc_extra_data_user_id" and hands any non-null id to startNewMessage. startNewMessage hides the
 * context slider and launches only when ConnectionGuard.handleMustBeOnline returns false.
 */
package com.belmevia.app.android.friendcaller.activities.resulthandlers;

import android.content.Intent;

import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.NewMessageActivity;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class NewMessageResultHandler {
	/*=========================== Singelton ===================================*/
	private static NewMessageResultHandler __instance = new NewMessageResultHandler();
	public static NewMessageResultHandler instance(){
		return __instance;
	}
	
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		if(data == null)
			return;

		try {
			switch(requestCode) {
			case ActivityRequestCodes.PICK_FRIEND :{
				try {
					String id = data.getStringExtra("fc_extra_data_user_id");
					// The id is checked only for null here; startNewMessage also rejects an empty
					// string.
					Ln.d("fc_tmp", "NewMessageResultHandler.onActivityResult() - %s - %d / %s", data, resultCode, id);
					if(id != null)
						startNewMessage(activity, id);
				}
				catch(Exception e){
					e.printStackTrace();
				}				
			} break;

			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void startNewMessage(BaseActivity activity, String id ){
		if(StringExtra.isNullOrEmpty(id))
			return;
		activity.showContextSlider(false);
		if(!ConnectionGuard.handleMustBeOnline(activity)){
			Intent intent = new Intent(activity, NewMessageActivity.class);
			// The outgoing key is "fc_extra_data_userid", not the incoming
			// "fc_extra_data_user_id".
			intent.putExtra("fc_extra_data_userid", id);
			activity.startActivity(intent);
		}
	}

}
