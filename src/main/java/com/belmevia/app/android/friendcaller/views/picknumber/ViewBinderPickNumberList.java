/*
 * SimpleAdapter binder that binds only the ccontNo text view, showing it when its text is a phone
 * number and hiding it otherwise.
 */
package com.belmevia.app.android.friendcaller.views.picknumber;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewBinderPickNumberList implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean rv = false;
		switch (view.getId()) {
		case R.id.ccontNo:
			((TextView)view).setText(textRepresentation);
			if(StringExtra.isPhonenumber(textRepresentation)) {
				view.setVisibility(View.VISIBLE); 
			}
			else {
				view.setVisibility(View.GONE); 
			}
			// Returning true stops SimpleAdapter's own binding for this view; every other view
			// gets false and keeps the default binding.
			rv = true;
			break;
		}

		return rv;
	}
}
