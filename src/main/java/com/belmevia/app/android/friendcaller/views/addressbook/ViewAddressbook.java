/*
 * Address book variant of the contacts screen: it retitles the header, hides the left filter
 * button and the invite button, and shows the filter display, which opens the filter box when
 * tapped. Filtering uses the Addressbook query type and AddressbookFilterText. The right header
 * button adds a contact through the system insert intent and is hidden when no activity can handle
 * that intent.
 */
package com.belmevia.app.android.friendcaller.views.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.AddressbookFilterText;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterText;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContentContacts;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;

public class ViewAddressbook extends ViewContacts {
	
	public ViewAddressbook(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header may be absent, so the title is set only when it exists.
		if(getHeader() != null) {
			String title = getResources().getString(R.string.ContactsFormTitle);
			getHeader().setTitleText(title);
		}

		showFilterButtonLeft(false);
	}

	@Override
	protected BaseContent createContent(Context context) {
		ViewContentContacts content = (ViewContentContacts) View.inflate(context, R.layout.view_content_contacts, null);
		content.showInviteButton(false);
		// Called from createContent, so the filter display is switched on as part of building the
		// content.
		showFilterDisplay(true);
		return content;
	}

	@Override
	protected InitialListGroupsState getInitialListGroupState() {
		return InitialListGroupsState.ExpandAll;
	}

	@Override
	protected void initLeftButtonText(TypedArray styledAttrs) {
		// The left button shows a search image instead of text.
		getHeader().getButtonLeft().setImageResource(R.drawable.std_header_btn_image_search);
	}

	@Override
	protected void initRightButtonText(TypedArray styledAttrs) {
		Intent insertIntent = new Intent(Intent.ACTION_INSERT);
		insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Checked once while the header is set up: with no activity for ACTION_INSERT on the
		// contacts type, the button is removed from the layout (GONE) instead of showing a dead
		// action.
		if(IntentExtra.isIntentAvailable(getContext(), insertIntent))
			getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_image_add_contact);
		else
			getHeader().getButtonRight().setVisibility(View.GONE);
	}

	@Override
	protected void onButtonRightClick(View v) {
		Intent insertIntent = new Intent(Intent.ACTION_INSERT);
	    insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
	    // Checked again at click time; if no handler exists then, the click does nothing.
	    if(IntentExtra.isIntentAvailable(getContext(), insertIntent))
	    	((Activity)getContext()).startActivity(insertIntent);		
	}

	@Override
	public FilterQueryType getFilterQueryType() {
		return FilterQueryType.Addressbook;
	}

	@Override
	protected FriendFilterText createTextFilter(String text) {
		// Text filters on this screen use the address book filter class in place of the friend
		// filter from ViewContacts.
		return new AddressbookFilterText(text);
	}

	@Override
	protected void onFilterDisplayClicked() {
		// Tapping the filter display opens the editable filter box.
		showFilterBox(true);
	}
	
}
