/*
 * Turns activity results into opening a MessagesHistoryActivity chat. For PICK_NUMBER it reads the
 * phone number from the picked contact row, converts it with the instanceE164 converter and passes
 * it as "extra_data_userid". For request code 3 it takes the user id from the
 * "fc_extra_data_user_id" extra and goes through startNewChat, which launches only when
 * ConnectionGuard.handleMustBeOnline returns false. Exceptions are printed, and a failed number
 * lookup shows a general-error toast.
 */
package com.belmevia.app.android.friendcaller.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class NewChatResultHandler {
	/*=========================== Singelton ===================================*/
	private static NewChatResultHandler __instance = new NewChatResultHandler();
	public static NewChatResultHandler instance(){
		return __instance;
	}
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		// Null data ends the call before resultCode is checked, so a result with no intent is
		// ignored silently.
		if(data == null)
			return;

		try {
			switch(requestCode) {
			case ActivityRequestCodes.PICK_NUMBER : {
				if(resultCode != Activity.RESULT_OK)
					return;

				Uri       uri     = data.getData();
				Cursor    cursor  = activity.managedQuery(uri, null, null, null, null);

				// The result of moveToNext is not checked; on an empty cursor the getString below
				// throws, and the inner catch shows the toast.
				cursor.moveToNext();

				try {
					String userid     = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
					userid  = PhoneNumberConverter.instanceE164().convert(userid);
					Intent intent = new Intent(activity, MessagesHistoryActivity.class);
					intent.putExtra("extra_data_userid", userid);
					activity.startActivity(intent);
				}
				catch(Exception e){
					Toast.makeText(activity, activity.getString(R.string.GeneralError), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			} break;
			// Unlike PICK_NUMBER, this branch does not check resultCode; a missing id extra only
			// skips the chat.
			case 3 :{
				try {
					String id = data.getStringExtra("fc_extra_data_user_id");
					Ln.d("fc_tmp", "onActivityResult() - %s - %d / %s", data, resultCode, id);
					if(id != null)
						startNewChat(activity, id);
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

	/**
	 * A null or empty id returns at once. The context slider is hidden before the connectivity
	 * check, so it closes even when no chat is launched.
	 */
	private void startNewChat(BaseActivity activity, String id ){
		if(StringExtra.isNullOrEmpty(id))
			return;
		activity.showContextSlider(false);
		if(!ConnectionGuard.handleMustBeOnline(activity)){
			Intent intent = new Intent(activity, MessagesHistoryActivity.class);
			intent.putExtra("extra_data_userid", id);
			activity.startActivity(intent);
		}
	}

	
	
}
