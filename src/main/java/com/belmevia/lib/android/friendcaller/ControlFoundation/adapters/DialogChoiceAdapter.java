package com.belmevia.lib.android.friendcaller.ControlFoundation.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.belmevia.app.android.friendcaller.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a choice dialog (DialogChoiceBase): each item's "title", "summary" and "image" (a
 * drawable id, 0 for none) in a two-line row.
 */
public class DialogChoiceAdapter extends SimpleAdapter {

	public DialogChoiceAdapter(Context context, List<? extends Map<String, ?>> data) {
		super(context, data, R.layout.std_two_line_row,
				new String[] {"title", "summary", "image"},
				new int[] {R.id.Title, R.id.Summary, R.id.Image});
	}

	@Override
	public void setViewImage(ImageView v, int value) {
		// Items without an image leave no empty space
		v.setVisibility(value == 0 ? ImageView.GONE : ImageView.VISIBLE);
		super.setViewImage(v, value);
	}
}
