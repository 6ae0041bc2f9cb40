/*
 * Shows the contact-detail editor in a window without a title bar. The editor starts from a new,
 * empty Contact, so the layout used for editing existing contacts opens blank here. getView hands
 * the inflated root view to the base activity.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.editcontact.ViewContentEditContactDetail;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class AddContactActivity extends OnlineSensitiveBaseActivity {
	private BaseView _view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes ahead
		// of inflating and attaching the view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout's root must be a BaseView whose content is a ViewContentEditContactDetail, or
		// the casts here and on the next line throw ClassCastException.
		_view = (BaseView) LayoutInflater.from(this).inflate(R.layout.view_edit_contact_detail, null);
		ViewContentEditContactDetail content = (ViewContentEditContactDetail)_view.getContent();
		if(content != null){
			content.setData(new Contact());
		}
		else{
			assert false;
		}
		setContentView(_view);
	}

	@Override
	public BaseView getView() {
		return _view;
	}
}
