/*
 * Hosts the number verification content with a header whose left button closes the activity and
 * whose right button sends the PIN message. Sending runs in a LongBlockingTask that generates a
 * code, sends it to the entered number and saves its verification data. On success the content is
 * told the target number and shows the code input. The number travels from the task body to the
 * posted UI update through a field.
 */
package com.belmevia.app.android.friendcaller.views.verifynumber;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.verifynumber.VerifyNumberHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;

public class ViewVerifyNumber extends BaseView {

	private final Handler _handler = new Handler();
	/**
	 * Written in the task body and read later by the posted UI update.
	 */
	private String _numberOfSMS = "";
	
	public ViewVerifyNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		// Casts the inflated root, so the layout's root element must be a ViewContentVerifyNumber.
		return (ViewContentVerifyNumber) View.inflate(context, R.layout.view_content_verifynumber, null);
	}
	@Override
	protected void onButtonLeftClick(View v) {
		((Activity)getContext()).finish();
	}
	@Override
	protected void onButtonRightClick(View v) {
		LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {
			
			@Override
			public boolean run() {
				boolean result = false;
			
				try {
					String message = getContext().getString(R.string.verifynumber_pin_message);
					String code = VerifyNumberHandler.instance().generateCode();
					message = message.replace("%s", code);
					
					_numberOfSMS = ((ViewContentVerifyNumber)getContent()).getNumber();
					
					// Verification data is saved only after the message was sent, so a failed send
					// leaves no code that could match.
					result = FriendCallerServiceMediator.instance().sendMessage(_numberOfSMS, message, true, null, true);
					if (result){
						String md5Code = VerifyNumberHandler.instance().saveVerificationData(getContext(), _numberOfSMS, code);
						// A null hash from saving counts as failure, so the task reports the
						// failed message.
						result &= md5Code != null;
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					result = false;
				}
				
				
				return result;
			}
			
			@Override
			public int getResultCode() {
				return 0;
			}
		}, getContext().getString(R.string.verifynumber_message_sent), getContext().getString(R.string.verifynumber_message_failed));
		task.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Posts through the handler created with this view, so the content updates run on
				// that handler's thread.
				_handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						((ViewContentVerifyNumber)getContent()).setNumberOfSMS(_numberOfSMS);
						((ViewContentVerifyNumber)getContent()).showPinCodeInput(true);
						((ViewContentVerifyNumber)getContent()).getEditCode().requestFocus();
						
					}
				});
				
			}
		});
		task.run();
	}

}
