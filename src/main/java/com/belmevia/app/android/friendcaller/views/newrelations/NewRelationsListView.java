/*
 * Specializes the selectable list view to Contact items; both constructors only pass their
 * arguments to the base class.
 */
package com.belmevia.app.android.friendcaller.views.newrelations;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseSelectableListView;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class NewRelationsListView extends BaseSelectableListView<Contact>{

	public NewRelationsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewRelationsListView(Context context) {
		super(context);
	}


}
