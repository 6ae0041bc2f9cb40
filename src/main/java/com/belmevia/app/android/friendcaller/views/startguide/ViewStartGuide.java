/*
 * Shows a welcome screen whose buttons and links lead out of the start flow. Children are bound
 * and their click listeners attached after inflation. The invite button opens the local invite
 * screen, and the later button saves the address-book checkbox as a preference and opens the main
 * screen; both then close the hosting Activity. The privacy link opens its URL, and the more link
 * opens an invite choice dialog. Invite, later and more each send an analytics event.
 */
package com.belmevia.app.android.friendcaller.views.startguide;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.LocalInviteActivity;
import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogInviteChoice;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogInviteChoiceHandler;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;

public class ViewStartGuide extends LinearLayout {

	public ViewStartGuide(Context context) {
		super(context);
	}

	public ViewStartGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// -----------------------------------------
	// Private members
	// -----------------------------------------
	private CheckBox _cbAllowAddressbookAccess;
	private Button _buttonInviteAddressbook;
	private Button _buttonLater;
	private TextView _linkPrivacy;
	private TextView _linkMore;
	
	private void initChildren() {
		_cbAllowAddressbookAccess = (CheckBox)findViewById(R.id.view_startguide_cb_allow_addressbook);
		_buttonInviteAddressbook = (Button)findViewById(R.id.view_startguide_button_invite_addressbook);
		_buttonLater = (Button)findViewById(R.id.view_startguide_button_later);
		_linkPrivacy = (TextView)findViewById(R.id.view_startguide_link_privacy);
		_linkMore = (TextView)findViewById(R.id.view_startguide_link_more);
		initActionListeners();
	}
	
	private void initActionListeners() {
		_buttonInviteAddressbook.setOnClickListener(new OnInviteAddressbookClickedListener());
		_buttonLater.setOnClickListener(new OnLaterButtonClickedListener());
		_linkPrivacy.setOnClickListener(new OnLinkClickedListener());
		_linkMore.setOnClickListener(new OnMoreClickedListener());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}
	
	private class OnInviteAddressbookClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ViewStartGuide.this.onInviteAddressbookClicked();
		}
	}
	
	private void onInviteAddressbookClicked() {
		Flurry.onEvent(FlurryEventType.WelcomeInviteEmailClicked);
		Intent intent = new Intent(getContext(), LocalInviteActivity.class);
		// Request code 5 tags this launch, and the hosting Activity is finished straight after it.
		intent.putExtra("extra_data_start_main", true);
		((Activity)getContext()).startActivityForResult(intent, 5);
		((Activity)getContext()).finish();
	}
	
	private class OnLaterButtonClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ViewStartGuide.this.onLaterButtonClicked();
		}
	}

	/**
	 * Returns false until inflation has bound the checkbox, otherwise its checked state.
	 */
	public boolean allowAddessbookAccess() {
		return _cbAllowAddressbookAccess == null ? false : _cbAllowAddressbookAccess.isChecked();
	}
	
	
	/**
	 * Reads the checkbox without a null check; this holds because the listener calling it is
	 * attached only in initChildren, after the checkbox is bound.
	 */
	private void onLaterButtonClicked() {
		boolean allowAddressBookAccess = _cbAllowAddressbookAccess.isChecked();
		PreferenceExtra.setBoolean(getContext(), getContext().getString(R.string.key_findRelations), allowAddressBookAccess);
		ActivityExtra.startActivity(getContext(), MainActivity.class);
		((Activity)getContext()).finish();
		// finish only schedules the Activity's close, so this event is still sent.
		Flurry.onEvent(FlurryEventType.WelcomeLaterClicked);
	}
	
	private class OnLinkClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Views other than TextViews carry no URL spans and are ignored.
				if(v instanceof TextView) {
					TextView text = (TextView)v;
			        URLSpan[] urls = text.getUrls();
			        assert(urls.length == 1);
			        // Opens the first span's URL; a TextView with no spans throws here, and that,
			        // like having no app to handle the URL, is caught below and only printed.
			        URLSpan urlToUse = urls[0];
			        
			        Uri uri = Uri.parse(urlToUse.getURL());
			        
			        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
					
				}
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	private class OnMoreClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onMoreClicked();
		}
	}
	
	/**
	 * Logs the event first, then opens the invite choice dialog.
	 */
	private void onMoreClicked() {
		Flurry.onEvent(FlurryEventType.WelcomeMoreClicked);
		DialogInviteChoiceHandler.startNewDialog(getContext(), new DialogInviteChoiceHandler.IResultListener() {
			
			@Override
			public void onResult(DialogInterface dialog, DialogInviteChoice.Result result) {
				
				
			}
		});
	}
}
