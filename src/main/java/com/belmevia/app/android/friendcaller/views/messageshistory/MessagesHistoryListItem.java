/*
 * Shows one message-history entry as a row with the message text and its timestamp formatted as a
 * date, plus a bubble layout exposed through a getter. Children are looked up in onFinishInflate,
 * and setData must come after that. setData stores the Message, copies its content and formatted
 * timestamp into the text and header views, and then, unless told not to, asks the decorator
 * created for this row to refresh.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessagesHistoryListItemDecorator;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessagesHistoryListItem extends RelativeLayout {

	// //////////////////////////////////////////////////////////////////////
	// Data
	// //////////////////////////////////////////////////////////////////////
	private Message _data;
	private MessagesHistoryListItemDecorator _decorator = new MessagesHistoryListItemDecorator(this);
	/**
	 * Field initializers run during construction after the RelativeLayout constructor, so
	 * getResources is already usable here.
	 */
	private SimpleDateFormat _dateFormat = ResourcesExtra.getStdDateFormat(getResources());
	
	// //////////////////////////////////////////////////////////////////////
	// Child Views
	// //////////////////////////////////////////////////////////////////////
	private TextView _text;
	private TextView _header;
	private LinearLayout _bubble;
	
	// //////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////

	public MessagesHistoryListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// //////////////////////////////////////////////////////////////////////
	// Views Initialization
	// //////////////////////////////////////////////////////////////////////

	private void initActionListeners(){

	}

	// //////////////////////////////////////////////////////////////////////
	// Properties
	// //////////////////////////////////////////////////////////////////////

	public boolean refreshDecoration(){
		 // Returns whatever the decorator's refresh reports; setData ignores this value.
		 return _decorator.refresh();
	}

	public Message getData() {
		return _data;
	}

	public void setData(Message data) {
		setData(data, true);
	}

	/**
	 * Text and header are synced on every call; only the decorator refresh is optional.
	 */
	public void setData(Message data, boolean refresh) {
		_data = data;
		syncContent();
		if(refresh){
			refreshDecoration();
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Private Interface
	// //////////////////////////////////////////////////////////////////////

	private void syncContent(){
		syncText();
		syncHeader();
	}
	
	private void syncText(){
		// When assertions are disabled, a null message leaves the text as it was.
		if(_data == null)
			assert(false);

		else{
			String content = _data.getContent();
			setText(content);
		}
	}

	private void syncHeader(){
		if(_data == null)
			assert(false);

		else{
			// Date takes the timestamp as milliseconds since the epoch; it is then formatted with
			// the standard date format read from resources.
			Date date = new Date(_data.getTimestamp());
			String timestamp = _dateFormat.format(date).toString();
			String header = timestamp;
			setHeader(header);
		}
	}

	
	public TextView getText() {
		return _text;
	}

	public void setText(String text) {
		// Child views stay null until onFinishInflate has run.
		if(_text == null)
			assert(false);
		
		else
			_text.setText(text);
	}

	public TextView getHeader() {
		return _header;
	}

	public void setHeader(String text) {
		// Unlike setText, this method has no null check, so calling it before inflation throws a
		// NullPointerException.
		_header.setText(text);
	}

	public LinearLayout getBubble() {
		return _bubble;
	}

	private void initChildren(){
		_text = (TextView)findViewById(R.id.view_content_messages_history_list_item_text);
		_header = (TextView)findViewById(R.id.view_content_messages_history_list_item_header);
		_bubble = (LinearLayout)findViewById(R.id.view_content_messages_history_list_item_bubble);
		

		initActionListeners();
	}

	// //////////////////////////////////////////////////////////////////////
	// overrides
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected void onFinishInflate() {
		// Finds the child views as soon as the layout's children exist.
		initChildren();
		super.onFinishInflate();
	}


}
