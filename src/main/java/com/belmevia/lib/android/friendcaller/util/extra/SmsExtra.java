/*
 * Sends text messages and rich messages that are paid for with the user's credit. The order is:
 * count the SMS parts, check the credit balance (opening the low-credit screen if it falls short),
 * check that SMS is available (otherwise show a verify-number dialog), then send. After a
 * successful send, the cost is taken off the cached balance at once, and a server refresh is
 * scheduled two seconds later. Plain text goes through the service mediator. Rich content goes to
 * RichMessagingManager according to the type of the send object.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.app.android.friendcaller.activities.LowCreditActivity;
import com.belmevia.app.android.friendcaller.activities.VerifyNumberActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.FriendSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.GooglePlaceSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.LocationSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.MediaSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.androidlog.Ln;

import java.util.Timer;
import java.util.TimerTask;

public class SmsExtra {

	public static int getSmsCount(String message) {
		int ret = 0;
		if(StringExtra.isNullOrEmpty(message)) {
			ret = 0;
		}
		else {
			final int charPerSms = getCharCountPerSms(message);
			// Ceiling division. For example, 161 narrow characters at 160 per SMS give 1, and the
			// remainder adds 1 more, so 2 parts. An empty message returns early, so the zero from
			// getCharCountPerSms is never a divisor.
			ret = message.length() / charPerSms;
			if(message.length() % charPerSms != 0) {
				ret += 1;
			}
		}
		return ret; 
	}
		
	public static int getCharCountPerSms(String message) {
		int ret = 0;
		if(StringExtra.isNullOrEmpty(message)) {
			ret = 0;
		}
		else {
			// Wide strings fit 70 characters per SMS, others 160. Empty or null gives 0.
			ret = StringExtra.isWideString(message) ? 70 : 160;
		}
		return ret;
	}
	
	public static boolean sendSms(final Context context, String userid, final String message, final BaseRichMessageSendObject sendObject, final int pricePerSms) {
		boolean ret = true;
		
		final int smsCount = getSmsCount(message);
		
		if(checkCredit(context, pricePerSms, smsCount) == false) {
			return false;
		}
		
		if(!ProfileHandler.instance().isSmsAvailable()) {
			showVerifNumberDialog(context);
			return false;
		}
		
		// The same product checkCredit compares with the balance. For example, price 5 times 3
		// parts gives 15.
		final int amount = pricePerSms * smsCount;
		
		if(sendObject == null) {
			ret = FriendCallerServiceMediator.instance().sendMessage(userid, message);
		}
		else {
			ret = sendMultiMessage(userid, message, sendObject);
		}
		if(ret) {
			Credits credits = Providers.getCreditsProvider().getData();
			if(credits == null) {
				// With no credits data after a send, nothing is deducted and false is returned.
				ret = false;
			}
			else {
				// Updates the cached balance at once and notifies listeners, so the UI shows the
				// deduction before the refresh.
				final int balance = credits.getMoneyAmount().getAmount() - amount;
				credits.getMoneyAmount().setAmount(balance);
				Providers.getCreditsProvider().notifyExternalChange();				
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						// The task cancels its own timer, so the timer's thread ends after this
						// one run.
						timer.cancel();
						FriendCallerServiceMediator.instance().refreshUserCredit();						
					}
				};
				// Runs once, two seconds after the send, to refresh the credit from the service.
				timer.schedule(task, 2000);
				
			}
		}
		
		return ret;
	}
	
	public static boolean sendMultiMessage(String userid, String message, BaseRichMessageSendObject sendObject) {
		Ln.d("fc_tmp", "SmsExtra.sendMultiMessage()");
		boolean ret = false;
		if(sendObject == null) {
			return ret;
		}
		// Each case casts to the subclass that matches its type constant, so the type field and
		// the object's class must agree.
		switch(sendObject.type) {
		case BaseRichMessageSendObject.TYPE_LOCATION:
		{
			LocationSendObject o = (LocationSendObject)sendObject;
			RichMessagingManager.instance().sendLocation(userid,
											o.location,
											o.address,
											message);
		}	
		break;
		case BaseRichMessageSendObject.TYPE_GOOGLE_PLACE:
		{
			GooglePlaceSendObject o = (GooglePlaceSendObject)sendObject;
			RichMessagingManager.instance().sendLocation(userid,
											o.place,
											message);

		}			
		break;
		case BaseRichMessageSendObject.TYPE_FRIEND:
		{
			FriendSendObject o = (FriendSendObject)sendObject;
			RichMessagingManager.instance().sendVCard(userid, 
											o.encodedFriend, 
											message);
		}			
		break;
		case BaseRichMessageSendObject.TYPE_MEDIA:
		{
			MediaSendObject o = (MediaSendObject)sendObject;
			RichMessagingManager.instance().sendRichMessage(userid, 
											o.path, 
											o.bucket,
											message);
		}			
		break;			
		default:
			Ln.d("fc_tmp", "* * * Warning: SmsExtra.sendMultiMessage() - unhandled type: %d", sendObject.type);
			break;
		
		}
		
		// Returns true for any non-null send object, including an unhandled type that was only
		// logged.
		ret = true;
		
		return ret;
	}
	
	
	public static boolean checkCredit(Context context, final int pricePerSms, final int smsCount) {
		boolean ret = false;
		final int limit = 0;
		// A negative price is rejected. A price of zero passes any balance that is not negative.
		if(pricePerSms < limit) {
			return false;
		}
		Credits credits = Providers.getCreditsProvider().getData();
		if(credits == null) {
			return false;
		}
		
		final int price = pricePerSms * smsCount;
		
		Ln.d("fc_tmp", "Checking credits: %d / %d", price, credits.getMoneyAmount().getAmount());
		
		// Only a price above the balance fails. For example, a price of 15 passes a balance of 15
		// and fails at 14, and in that case LowCreditActivity is opened before false is returned.
		if(price > credits.getMoneyAmount().getAmount()) {
			ActivityExtra.startActivity(context, LowCreditActivity.class);
		}
		else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns true whether or not the user verifies. The only button opens VerifyNumberActivity.
	 */
	public static boolean showVerifNumberDialog(final Context context) {
		boolean ret = true;		
		new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title_verify_number)
		.setMessage(R.string.dialog_text_verify_number)
		.setPositiveButton(R.string.ButtonVerifyNumber, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityExtra.startActivity(context, VerifyNumberActivity.class);
				
			}
		}).
		show();		
		return ret;
	}
}
