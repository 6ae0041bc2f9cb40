/*
 * Puts the password-change form inside the shared view frame and sends the change from the right
 * header button. createContent inflates the form layout and keeps it in _content. A click first
 * checks the online state, then runs a blocking task that reads the new password from the form and
 * passes it to the service mediator. If the task succeeds, the form closes its activity.
 */
package com.belmevia.app.android.friendcaller.views.changepassword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

/**
 * View for entering/changing the password.
 */
public class ViewChangePassword extends BaseView {
	
	ViewContentChangePassword _content;

	
	public ViewChangePassword(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//Start ctrl
	@Override
	protected BaseContent createContent(Context context) {
		// The field is set here so the click handler below can read the new password and close the
		// form later.
		_content = (ViewContentChangePassword)View.inflate(context, R.layout.view_content_change_password, null);

		return _content;
	}
	
	@Override
	protected void onButtonRightClick (View v) {
		// If handleMustBeOnline returns true, the click stops here and nothing is sent.
		if(handleMustBeOnline()) {
			return;
		}
		
		// The task gets the work to run plus the success and general-error strings. The work's
		// boolean result is the value changePassword returns.
		LongBlockingTask task = new LongBlockingTask(getContext(),
				new RunnableWithResult(){
					@Override
					public boolean run() {
						final String pwNew = _content.getNewPassword(); 
						
						return FriendCallerServiceMediator.instance().changePassword(pwNew);
					}
				},
				getResources().getString(R.string.ChangePasswordSuccess),
				getResources().getString(R.string.GeneralError));
		// Registers closing the form as the positive follow-up. close() finishes the hosting
		// Activity.
		task.setPositiveRunnable(new Runnable(){
			@Override
			public void run() {
				_content.close();
			}
		});
		task.run();
	}
}
