/*
 * Opens the invite choice dialog and, when it is dismissed, launches whatever the chosen invite
 * method needs, then notifies an optional listener. AddFriend, Local and Single start app
 * activities. Facebook and Web open a page in a browser through an ACTION_VIEW intent. None and
 * Cancel launch nothing.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.activities.AddFriendActivity;
import com.belmevia.app.android.friendcaller.activities.InviteActivity;
import com.belmevia.app.android.friendcaller.activities.LocalInviteActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Locale;

public class DialogInviteChoiceHandler {
	public interface IResultListener{
		public void onResult(DialogInterface dlgInterface, DialogInviteChoice.Result result);
	}
	public static void startNewDialog(final Context context){
		startNewDialog(context, null);
	}
	
	public static void startNewDialog(final Context context, final IResultListener listener){
		// Logged every time the dialog is opened, before the user has picked anything, so
		// cancelled dialogs are counted too.
		Flurry.onEvent(FlurryEventType.InviteButtonClicked);
		
		DialogInviteChoice inviteChoiceDialog = new DialogInviteChoice(context);
		inviteChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The result is read on dismiss. None and Cancel fall through to default and start
				// nothing.
				DialogInviteChoice.Result result = ((DialogInviteChoice) dialog).getResult();
				switch (result) {
				case FacebookInvite:
					handleFacebookInvite(context);
					break;
				case Local:
					handleLocalInvite(context);
					break;
				case Web:
					handleWebInvite(context);
					break;
				case Single:
					handleSingleInvite(context);
					break;
				case AddFriend:
					handleAddFriend(context);
					break;
				default:
					break;
				}
				
				// The listener gets every result, after any activity has been started.
				if(listener != null)
					listener.onResult(dialog, result);
			}
		});

		inviteChoiceDialog.show();
	}
	
	private static void handleAddFriend(final Context context){
		Ln.d("fc_tmp", "DialgoInviteChoiceHandler.handleAddFriend()");
		Intent i = new Intent(context, AddFriendActivity.class);
		context.startActivity(i);
	}
	
	private static void handleFacebookInvite(Context context) {
		// The default locale's string form, for example en_US, is appended as the lang query
		// parameter.
		final String url = "http://www.app-host.example/landingpage/fbmobile/index.html?lang=" + Locale.getDefault().toString();
		Ln.d("fc_tmp", "DialgoInviteChoiceHandler.handleFacebookInvite() - %s", url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));		
		context.startActivity(i);
	}

	private static void handleSingleInvite(final Context context) {
		ActivityExtra.startActivity(context, InviteActivity.class, null);
	}

	private static void handleLocalInvite(final Context context) {
		ActivityExtra.startActivity(context, LocalInviteActivity.class, null);
	}

	private static void handleWebInvite(final Context context) {
		
		// Any exception from reading the session id or starting the activity is caught and
		// printed, not rethrown, so the dismiss listener still goes on to call the listener.
		try {
			String key = "fc_sessionkey";
			String val = FriendCallerServiceMediator.instance().getSessionId();
			// The session id is sent as the value of the fc_sessionkey query parameter.
			String ks = key + "=" + val;
			String url = "https://www.app-host.example/contactimport/index.html?" + ks;
			Uri uri = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
