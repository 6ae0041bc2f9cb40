/*
 * Screen hosting the invite form. createContent inflates ViewContentInvite and keeps it for later
 * reads. The left header button closes the activity, and the right one sends the invitation.
 * Sending calls inviteFriend inside a LongBlockingTask that has success and error messages, and
 * its positive runnable logs an analytics event and closes.
 */
package com.belmevia.app.android.friendcaller.views.invite;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewInvite extends BaseView {
	private ViewContentInvite _content;

	public ViewInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		_content = (ViewContentInvite) inflate(context, R.layout.view_content_invite, null);
		return _content;
	}

	@Override
	protected void onButtonLeftClick(View v) {
		close();
	}

	@Override
	protected void onButtonRightClick(View v) {
		// _content is set only in createContent; without it nothing is sent.
		if (_content == null) {
			assert (false);
		}
		else {
			// Sending proceeds only when handleMustBeOnline returns false.
			if (handleMustBeOnline() == false) {
				LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {

					@Override
					public boolean run() {
						// The form is read inside the task, so the values sent are those present
						// when the task runs.
						Invitation invitation = _content.getInvitation();
						return FriendCallerServiceMediator.instance().inviteFriend(invitation, true);
					}
				}, getResources().getString(R.string.ContactImportInviteSuccess), getResources().getString(R.string.ContactImportError));
				// Registered before task.run(); it logs the InviteSingle event and finishes the
				// screen.
				task.setPositiveRunnable(new Runnable() {

					@Override
					public void run() {
						Flurry.onEvent(FlurryEventType.InviteSingle);
						close();
					}
				});
				task.run();
			}

		}
	}

	/**
	 * The context is cast to Activity, so this view must be hosted by one.
	 */
	public void close() {
		((Activity)getContext()).finish();
		
	}

}
