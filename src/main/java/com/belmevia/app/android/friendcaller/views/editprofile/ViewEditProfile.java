/*
 * Edit-profile screen container. It inflates ViewContentEditProfile as its content and registers
 * it with the user-profile provider, so provider changes refresh it. The right header button saves
 * through the hosting EditProfileActivity inside a LongBlockingTask, which shows success or
 * general-error text. On the positive outcome the activity is finished.
 */
package com.belmevia.app.android.friendcaller.views.editprofile;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.EditProfileActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataProvider;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewEditProfile extends BaseView {
	private ViewContentEditProfile _content;
	
	public ViewEditProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected BaseContent createContent(Context context) {		
		_content = (ViewContentEditProfile)(inflate(context, R.layout.view_content_edit_profile, null));

        IDataProvider<Profile> profileProvider = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider();
        profileProvider.addDataChangedListener(_content);
        
        return _content;
	}
	
	@Override
	protected void onButtonRightClick(View v) {		
		// Nothing is saved before the content exists or when handleMustBeOnline returns true.
		if(_content == null || handleMustBeOnline()) {
			return;
		}
		
		LongBlockingTask task = new LongBlockingTask(
				getContext(), 
				new RunnableWithResult() {						
					@Override
					public boolean run() {
						// The hosting context must be an EditProfileActivity; the boolean from
						// onSaveProfile selects the success or error message.
						EditProfileActivity epa = ((EditProfileActivity)(getContext()));
						return epa.onSaveProfile();
					}
				},
				getResources().getString(R.string.ProfileSuccess),
				getResources().getString(R.string.GeneralError));
		
		task.setPositiveRunnable(new Runnable() {			
			@Override
			public void run() {
				((Activity)(getContext())).finish();
			}
		});
		
		task.run();
	}
}
