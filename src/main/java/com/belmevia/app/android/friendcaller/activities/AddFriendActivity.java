/*
 * Shows the add-friend layout and keeps the friend text field's contents when the activity is
 * recreated. onCreate inflates the view, and getView hands it to BaseActivity for filter and
 * teardown handling. onSaveInstanceState copies the field's text into the bundle under
 * SAVE_EDIT_FRIEND, and onRestoreInstanceState writes it back into the same field.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.addfriend.ViewAddFriend;
import com.belmevia.app.android.friendcaller.views.addfriend.ViewContentAddFriend;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class AddFriendActivity extends OnlineSensitiveBaseActivity {

	private static final String	SAVE_EDIT_FRIEND	= "save_edit_friend";

	private ViewAddFriend		_view;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_view = (ViewAddFriend) LayoutInflater.from(this).inflate(
				R.layout.view_addfriend, null);
		setContentView(_view);
	}

	@Override
	public BaseView getView() {
		return _view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final EditText editFriend = ((ViewContentAddFriend) _view.getContent())
				.getEditFriend();
		String strFriend = editFriend.getText().toString();
		outState.putString(SAVE_EDIT_FRIEND, strFriend);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Relies on _view from onCreate, which always runs before onRestoreInstanceState, and on
		// the content being a ViewContentAddFriend.
		final EditText editFriend = ((ViewContentAddFriend) _view.getContent())
				.getEditFriend();
		String strFriend = savedInstanceState.getString(SAVE_EDIT_FRIEND);
		editFriend.setText(strFriend);
	}
}
