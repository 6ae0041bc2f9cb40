/*
 * Hosts the new-message screen: createContent inflates the content layout, and the right-button
 * handler reads the contact selected in that content and opens a rich-message choice dialog,
 * choosing SMS mode when the contact's user id passes the phone-number check.
 */
package com.belmevia.app.android.friendcaller.views.newmessage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogRichMessageChoiceHandler;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class ViewNewMessage extends BaseView {
	public ViewNewMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		return (BaseContent) View.inflate(context, R.layout.view_content_newmessage, null);
	}
	

	@Override 
	protected void onButtonRightClick(View v){
		ViewContentNewMessage content = (ViewContentNewMessage)getContent();
		final ContactData contact = content.getData();
		// With no contact selected the click does nothing.
		if(contact != null){
			final boolean isSms = StringExtra.isPhonenumber(contact.userid);
			Ln.d("fc_tmp", "ViewNewMessage.onButtonRightClick() - %s - %b", contact.userid, isSms);

			// The view's context must be an Activity, or this cast throws ClassCastException.
			DialogRichMessageChoiceHandler.startNewDialog((Activity)getContext(), isSms);
			
		}
	}

}
