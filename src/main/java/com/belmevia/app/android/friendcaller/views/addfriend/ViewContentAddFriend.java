/*
 * Content panel for the add-friend screen: it wraps a labeled text box and forwards the keyboard's
 * editor action to an optional IActionMediator. Children are looked up in onFinishInflate, so
 * getEditFriend works only after inflation.
 */
package com.belmevia.app.android.friendcaller.views.addfriend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.androidlog.Ln;

public class ViewContentAddFriend extends BaseContent {
	private LabeledTextBox _editFriend;
	private IActionMediator _mediator;
	
	public interface IActionMediator {
		void onAddFriendSubmit();
	}
	
	public ViewContentAddFriend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initChildren() {
		// Must run before initActionListeners, which dereferences _editFriend.
		_editFriend = (LabeledTextBox) findViewById(R.id.view_content_addfriend_edit_friend);
	}
	
	private void initActionListeners() {
		_editFriend.getTextBox().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Ln.d("fc_tmp", "ViewContentAddFriend.onEditorAction() - %d, event: %s", actionId, event);
				// With no mediator set, the action is consumed and nothing else happens.
				if(_mediator != null) {
					_mediator.onAddFriendSubmit();
				}
				// Returning true marks every editor action as handled, whatever the action id.
				return true;
			}
		});
	}
	
	private void initValidators() {
		
	}
	
	@Override
	protected void onFinishInflate() {
		// Order matters: the field lookup must come before listeners attach to it.
		initChildren();
		initActionListeners();
		initValidators();
		super.onFinishInflate();
	}

	public void setActionMediator(IActionMediator mediator) {
		_mediator = mediator;
	}

	public EditText getEditFriend() {
		// Returns the inner EditText so the owning view can add its own text watcher.
		return _editFriend.getTextBox();
	}
}
