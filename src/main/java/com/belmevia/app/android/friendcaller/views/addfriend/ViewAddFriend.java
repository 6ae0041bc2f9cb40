/*
 * Lets the user type a friend's identifier, turns it into hashed contact XML and submits that XML
 * in the background. The header's right button starts disabled, and a text watcher on the
 * content's edit field enables it only while the text is non-empty. Clicking the button builds the
 * XML and passes it to an AsyncTask. Before the task works, a message box says the work continues
 * in the background, and its OK button finishes the hosting activity. When the task completes,
 * relation event polling is started.
 */
package com.belmevia.app.android.friendcaller.views.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.RelationEventsPollingHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.util.extra.ContactApiExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewAddFriend extends BaseView {
	private ViewContentAddFriend _content;
	
	public ViewAddFriend(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stays disabled until the text watcher added in initActionListeners sees non-empty text,
		// so an empty identifier cannot be submitted.
		getHeader().getButtonRight().setEnabled(false);

	}

	@Override
	protected BaseContent createContent(Context context) {
		// _content must be assigned before initActionListeners runs, because that method does
		// nothing while _content is null.
		_content = (ViewContentAddFriend) View.inflate(context, R.layout.view_content_addfriend, null);
		initActionListeners();
		return _content;
	}


	@Override
	protected void onButtonRightClick(View v) {
		Ln.d("fc_tmp", "ViewAddFriend.onButtonRightClick()");
		// The typed text is read at click time and turned into a single hashed contact XML string,
		// which then goes to the background task.
		String singleXml = ContactApiExtra.getSingleHashedContactXml(getContext(), _content.getEditFriend().getText().toString());
		sendHashedFriendToServer(singleXml);
	}

	
	private void sendHashedFriendToServer(final String singleXml) 
	{
		new AsyncTask<String, Void, Boolean>() {

			@Override 
			protected void onPreExecute() {
				// Shown on the UI thread before doInBackground starts; the cast needs a hosting
				// Activity, and OK finishes it whether or not the commit has finished.
				MessageBox.show(getContext(), null, R.string.view_title_addfriend, R.string.view_addfriend_message_run_in_background, R.string.ButtonOk, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity)getContext()).finish();
					}
				});
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result = false;
				try {
					// A missing or empty argument array gives false without calling the mediator.
					if(params == null || params.length == 0) return false;
					String xml = params[0];

					result = FriendCallerServiceMediator.instance().commitAddresses(xml);
				}
				catch(Exception e) {
					e.printStackTrace();
					result = false;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				Ln.d("fc_tmp", "ViewAddFriend.sendHashedFriendToServer() - success: %b", success);
				
				//TODO: Analyze result.
				if(success != null) {
					// Polling starts for every non-null result, including false, because only null
					// is checked.
					RelationEventsPollingHandler.instance().start();
				}
			}
			
		} .execute(singleXml);			
		
	}

	private void initActionListeners() {
		if(_content != null) {
			_content.getEditFriend().addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Re-evaluated after each edit; clearing the field disables the submit button
					// again.
					boolean enabled = !StringExtra.isNullOrEmpty(s.toString()); 
					getHeader().getButtonRight().setEnabled(enabled);
				}
			});
		}
	}	
}
