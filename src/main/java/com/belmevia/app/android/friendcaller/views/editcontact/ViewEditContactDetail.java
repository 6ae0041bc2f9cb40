/*
 * Hosts the contact-editing content in a screen with a back button on the left and a save button
 * on the right. Back closes the hosting Activity. Save, when the online check passes, runs a
 * blocking task that reads the edited contact from the content, serializes it to XML and writes it
 * through the service mediator. The task's positive runnable then returns the contact's id to the
 * caller and closes the Activity.
 */
package com.belmevia.app.android.friendcaller.views.editcontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewEditContactDetail extends BaseView {

	public ViewEditContactDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		return (BaseContent)View.inflate(context, R.layout.view_content_edit_contact_detail, 
				null);
	}

	@Override
	protected void initLeftButtonText(TypedArray styledAttrs) {
		// The left button gets the back drawable as its background; no text from the styled
		// attributes is set on it.
		getHeader().getButtonLeft().setBackgroundResource(R.drawable.std_header_btn_back_background);
	}
	
	@Override
	protected void onButtonLeftClick(View v) {
		((Activity)getContext()).finish();
	}
	
	@Override
	protected void onButtonRightClick(View v) {
		save();
	}

	private void save(){
		// Nothing is saved while handleMustBeOnline returns true.
		if(!handleMustBeOnline()){
			LongBlockingTask task = new LongBlockingTask(getContext(), 
					new RunnableWithResult() {
					@Override
					public boolean run() {
						return writeToXml();
					}

					private boolean writeToXml(){
						// The contact is read when the task runs, so the latest box contents are
						// written; the content must be the edit-detail view inflated in
						// createContent.
						Contact contact = ((ViewContentEditContactDetail) getContent()).getContact();
						String contactXml = contact.toXml();
						return FriendCallerServiceMediator.instance().writeContact(contactXml); 
					}

				},
				getResources().getString(R.string.ContactSaved),
				getResources().getString(R.string.GeneralError)
				
			);
			task.setPositiveRunnable(new Runnable() {
				
				@Override
				public void run() {
					// The result carries the id of the contact originally passed to setData,
					// stored under edit_contact_result_key. With no stored contact the Activity
					// still finishes, but no result is set.
					Contact data = ((ViewContentEditContactDetail)getContent()).getData();
					if(data != null){
						Intent intent = new Intent();
						intent.putExtra("edit_contact_result_key", data.getId());
						((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
					}
					((Activity)getContext()).finish();
				}
			});
			
			task.run();
		}
		
	}
	

}
