/*
 * A call-history row that extends the base row with video, call and message buttons. Each button
 * acts only when the bound data has a contact. The video and call buttons first refresh the
 * contact from the friends provider and mark it as the active friend before handing off to
 * CommunicationButtonsHandler. A click on the bubble removes the missed-call entries stored for
 * the contact's user id.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.views.core.CommunicationButtonsHandler;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class MessagesHistoryListItemCall extends MessagesHistoryListItemBase 
{
	//===========================================================
	// Fields
	//===========================================================
	private ImageButton _buttonVideo;
	private ImageButton _buttonCall;
	private ImageButton _buttonMsg;
	
	private final Handler _handler = new Handler();
	//===========================================================
	// Constructors
	//===========================================================
	
	public MessagesHistoryListItemCall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//===========================================================
	// Methods
	//===========================================================
	@Override
	protected void onInitChildren() 
	{
		// Calls super first so the base header, footer, status and bubble fields exist before the
		// call buttons are looked up.
		super.onInitChildren();
		_buttonVideo = (ImageButton)findViewById(R.id.view_content_messages_history_list_item_call_videocall);
		_buttonCall  = (ImageButton)findViewById(R.id.view_content_messages_history_list_item_call_call);
		_buttonMsg   = (ImageButton)findViewById(R.id.view_content_messages_history_list_item_call_msg);
	}

	@Override
	protected void onInitActionListeners() 
	{
		// The base listeners are attached first; the bubble click they install reaches this
		// class's onMessageClicked.
		super.onInitActionListeners();
		
		_buttonVideo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Bound data without a contact makes the button do nothing.
				if(getData() != null && getData().contact != null)
				{
					onPrepareCommunaticationButtonClicked();
					CommunicationButtonsHandler.instance().processVideoClicked(getContext(), getData().contact);
				}
			}
		});
		
		_buttonCall.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(getData() != null && getData().contact != null)
				{
					Ln.d("fc_tmp", "MessagesHistoryListItemCall.onInitActionListeners() - status: %s", getData().contact.status);
					onPrepareCommunaticationButtonClicked();
					CommunicationButtonsHandler.instance().processCallClicked(getContext(), getData().contact);
				}
			}
		});
		
		_buttonMsg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(getData() != null && getData().contact != null)
				{
					// Unlike the video and call buttons, this skips the preparation step, so the
					// contact is not reloaded and the active-friend selection is left as it was.
					CommunicationButtonsHandler.instance().processSendMessageClicked(getContext(), getData().contact);
				}
			}
		});

	}
	
	/**
	 * Only user ids that are not phone numbers are looked up; a phone-number id keeps the current
	 * contact and selection. The clear-then-add leaves exactly this user in the "active_friend"
	 * selection, and the reloaded contact replaces the one in the bound data.
	 */
	private void onPrepareCommunaticationButtonClicked()
	{
		String userid = getData().contact.userid;
		if(StringExtra.isPhonenumber(userid) == false)
		{
			getData().contact = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, getData().contact.userid);
			SelectionManager.instance().clear("active_friend");
			SelectionManager.instance().addToSelection("active_friend", getData().contact.userid);
		}
		
	}

	public ImageButton getButtonCall() {
		return _buttonCall;
	}
	
	public ImageButton getButtonVideo() {
		return _buttonVideo;
	}
	
	public ImageButton getButtonMsg() {
		return _buttonMsg;
	}
	
	@Override
	protected void onMessageClicked() 
	{
		// Uses the bound contact's user id as the key for the missed-call entries to remove.
		MissedCallContentProvider.remove(getContext(), getData().contact.userid);
	}
}
