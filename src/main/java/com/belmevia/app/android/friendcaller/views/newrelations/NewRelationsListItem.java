/*
 * A selectable contact row in the new-relations list that forwards its events to the hosting
 * NewRelationsActivity and supplies its own decorator type. Its context must be that activity,
 * since both callbacks cast to it.
 */
package com.belmevia.app.android.friendcaller.views.newrelations;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.activities.NewRelationsActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.relations.NewRelationsListItemDecorator;
import com.belmevia.app.android.friendcaller.views.core.SelectableContactListItem;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class NewRelationsListItem extends SelectableContactListItem<Contact, NewRelationsListItemDecorator> {

	// //////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////

	public NewRelationsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// //////////////////////////////////////////////////////////////////////
	// Protected Interface
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected boolean onThisLongClicked(){
		((NewRelationsActivity)getContext()).invertSelection();
		// A long press inverts the selection of the whole list through the activity; returning
		// true marks the long click as consumed.
		return true;
	}
	
	@Override
	protected void notiySelectionChanged(){
		((NewRelationsActivity)getContext()).onSelectionChanged();
	}

	@Override
	protected NewRelationsListItemDecorator createDecorator() {
		// Builds the decorator for this row, bound to this instance.
		return new NewRelationsListItemDecorator(this);
	}

}
