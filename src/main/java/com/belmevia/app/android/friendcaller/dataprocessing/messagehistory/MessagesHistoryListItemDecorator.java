/*
 * Styles one message history row from the Message it holds. The header text gets an incoming or
 * outgoing color. The row is indented from the left for incoming messages and from the right for
 * outgoing ones, so the two sides of a chat stand apart. refresh is the entry point and reports
 * whether there was a message to apply.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItem;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;

public class MessagesHistoryListItemDecorator  {

	private MessagesHistoryListItem _item;
	
	public MessagesHistoryListItemDecorator(MessagesHistoryListItem item){
		
		
		assert(item != null);
		
		_item = item;
	}
	
	
	public boolean refresh(){

		assert(_item != null);

		final Message msg = _item.getData();

		boolean result = false;
		// With no message yet, the row is left untouched and false is returned.
		if(msg == null){
			
			
			result = false;
			
		} else{
		
			setHeaderColor();
			setPadding(msg);
			
			
			result = true;
		}
		
		return result;
	}
	
	
	
	private void setPadding(final Message msg){
		
		if(_item == null){
			assert(false);
			return;
		}
		
		// getDimension yields pixels as a float; the cast truncates, so 12.75 becomes 12.
		final int padding = (int)_item.getResources().getDimension(R.dimen.view_content_messages_history_list_item_chat_padding);
		
		if(msg.getEventType() == MessageEventType.In){
			_item.setPadding(padding, 0, 0, 0);
		}
		else if(msg.getEventType() == MessageEventType.Out){
			
			_item.setPadding(0, 0, padding, 0);
		}
		else{
			
			assert(false);
		}
	}
	
	
	
	private void setHeaderColor(){

		if(_item == null){
			assert(false);
			return;
		}
		
		
		int colorId = 0;
		switch(_item.getData().getEventType()){
		
			case In:
				
				colorId = R.color.view_content_messages_history_list_item_header_in_color;
				break;
				
			case Out:
				colorId = R.color.view_content_messages_history_list_item_header_out_color;
				
				break;
			// Any other event type leaves colorId at 0, which names no color resource, so the
			// method returns before getColor is reached.
			default:
				assert(false);
				return;

		}
		
		_item.getHeader().setTextColor(_item.getResources().getColor(colorId));
		

	}
}
