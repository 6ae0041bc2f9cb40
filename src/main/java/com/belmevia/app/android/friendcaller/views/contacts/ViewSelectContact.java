/*
 * A contacts screen that lets the user pick or type a number and hand it back to the calling
 * activity. Its content hides the invite button, and the header and filter display are set up when
 * the view is built. While the search text looks like a phone number, a right-hand SMS button
 * shows. That button, or pressing Enter in the filter box, normalizes the number to E.164, sets it
 * as the activity result, and finishes the activity.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.NewMessageActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterType;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewSelectContact extends ViewContacts {
	
	public ViewSelectContact(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(getHeader() != null) {
			String title = getResources().getString(R.string.SelectContactFormTitle);
			getHeader().setTitleText(title);
		}
		showFilterDisplay(true);
		updateFilterDisplay();
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		ViewContentContacts content = (ViewContentContacts) View.inflate(context, R.layout.view_content_contacts, null);
		content.showInviteButton(false);
		return content;
	}

	@Override
	protected int getFilterButtonRightBackround() {
		return R.drawable.std_icon_sms_background;
	}
	
	/**
	 * A non-empty query first drops the recent-contacts filter group from the cursor, so that
	 * search results are not limited to recent entries; only then does the base search run.
	 */
	@Override
	protected void onSearchQuery(String query) {
		if(!StringExtra.isNullOrEmpty(query)) {
			MetaCursorWrapper cursor = getMetaCursorWrapper();
			if(cursor != null) { 
				cursor.remove(FriendFilterType.Recent.getFilterGroup());
			}
		}
		super.onSearchQuery(query);
		showFilterButtonRight(StringExtra.isFuzzyPhonenumber(query));
	}
	
	@Override
	protected void onFilterButtonRightClicked() {
		writeNewSms(getFilterQuery(), true);
	}
	
	@Override
	protected void onFilterBoxEnterPressed(String query) {
		if(!StringExtra.isNullOrEmpty(query)) {
			writeNewSms(query, true);
		}
	}
	
	/**
	 * With verifyNumber false the phone-number check is skipped. Invalid characters are stripped
	 * before the number is converted to E.164. The context must be an Activity, because the result
	 * is set and the activity finished directly. The return value is true only when a result was
	 * set.
	 */
	private boolean writeNewSms(String rawNumber, boolean verifyNumber) {
		boolean written = false;
		if (!verifyNumber || StringExtra.isFuzzyPhonenumber(rawNumber)) {
			String possibleNumber = PhoneNumberConverter.stripInvalidChars(rawNumber);
			String number = PhoneNumberConverter.instanceE164().convert(possibleNumber);
			Intent intent = new Intent(getContext(), NewMessageActivity.class);
			// The normalized number travels to the caller under this extra key, in the result
			// intent.
			intent.putExtra("fc_extra_data_user_id", number);
			((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
			((Activity) getContext()).finish();
			written = true;
		}		
				
		return written;
	} 
}
