/*
 * Fills Message events from message history XML, adding Status and Description handling to the
 * base event handler. Its own ElementTag is matched in the start hook and consumed in the end
 * hook, which receives the text the base class gathered.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class SaxMessageHistoryHandler extends SaxEventHistoryHandler<Message, MessageEventType> {
	public static enum ElementTag {
		Status("Status"),
		Description("Description");
		
		private final String _value;
		private static ElementTag[] 							__values;
		
		ElementTag(String value){
			_value = value;
		}
		
		public static ElementTag create(String value){
			if(!StringExtra.isNullOrEmpty(value)){
				ElementTag [] values = getValues();
				for(ElementTag cur : values){
					if(cur._value.equals(value))
						return cur;
				}
			}
			return null;
		}
		
		private static ElementTag[] getValues(){
			return (__values != null) ? __values : (__values = values()); 
		}
		
		public String value(){
			return _value;
		}
	}
	
	/**
	 * Set by onUnhandledStartElement for every start tag the base class passes on, so any other
	 * tag resets it to null; cleared after each unhandled end tag.
	 */
	private ElementTag _curElement;	
	
	public SaxMessageHistoryHandler() {
		super();
	}
	
	@Override
	protected Message createEvent() {
		return new Message();
	}

	@Override
	protected MessageEventType getSubEventType(String typeString) {
		return MessageEventType.create(typeString);
	}
	
	@Override
	protected boolean onUnhandledStartElement(String localName) {
		_curElement = ElementTag.create(localName);
		return _curElement == null ? false : true;
	}

	@Override
	protected boolean onUnhandledEndElement(String localName, Message curEvent, String content) {
		boolean result = false;
		try{
			if(_curElement == null)
				return false;
			
			switch (_curElement) {
				case Status:
					try{
						if(!StringExtra.isNullOrEmpty(content)){
							// Non-numeric Status text is printed and ignored, and the method still
							// returns true.
							curEvent.setStatus(Integer.parseInt(content));
						}
					}catch(Exception e ){
						e.printStackTrace();
					}
					break;
				case Description:
					// Each Description closed inside an event passes its text to appendContent.
					curEvent.appendContent(content);
					break;
				default:
					return false;
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Clearing here means a later unhandled end tag with no matching start is not applied
			// to the previous Status or Description.
			_curElement = null;
		}
		return result;
	}

	@Override
	protected boolean onUnhandledCharacters(Message curEvent, char[] ch, int start, int length) {
		return false;
	}
}
