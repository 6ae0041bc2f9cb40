/*
 * Generic base for SAX handlers that turn a history document into a list of events. Each
 * C2CallEvent start tag creates an event through createEvent, text of its known child tags is
 * written through the event's setters at the matching end tag, and the event is added to the list
 * when C2CallEvent closes. Tags outside ElementTag go to overridable hooks so subclasses can fill
 * extra fields. The open event, current tag and text are shared between callbacks and rely on
 * document-order calls.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SaxEventHistoryHandler<T extends Event<SubEventType>, SubEventType> extends DefaultHandler {
	
	/**
	 * Events completed by a closing C2CallEvent tag, in document order.
	 */
	private final List<T>			_eventList;
	private ElementTag							_curElement;
	/**
	 * Event created at a C2CallEvent start; null between events, so text outside an event is not
	 * collected.
	 */
	private T									_curEvent;
	private String								_curContent;
	
	public static enum ElementTag {
		C2CallHistory("C2CallHistory"),
		C2CallEvent("C2CallEvent"),
		EventType("EventType"),
		EventId("EventId"),
		Contact("Contact"),
		Timevalue("Timevalue"),
		Duration("Duration"),
		Missed("Missed");
		
		private final String _value;
		private static ElementTag[] 							__values;
		private static Map<String, ElementTag>					__map;
		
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
		
		public static Map<String, ElementTag> getMap(){
			if(__map == null){
				__map = new TreeMap<String, ElementTag>();
				ElementTag[] values = getValues();
				for(ElementTag cur : values ){
					__map.put(cur._value, cur);
				}
				return __map;
			}else{
				return __map;
			}
		}
		
		public String value(){
			return _value;
		}
		
	}
	
	public SaxEventHistoryHandler() {
		super();
		_eventList = new ArrayList<T>();
	}
	
	
	public List<T> getData(){
		return _eventList;
	}
	
	
	/**
	 * Subclasses supply the event instance and may claim tags outside ElementTag through the
	 * onUnhandled hooks; this class ignores the hooks' return values.
	 */
	protected abstract T createEvent();
	protected abstract SubEventType getSubEventType(String typeString);
	protected boolean onUnhandledStartElement(String localName){return false;}
	protected boolean onUnhandledEndElement(String localName, T curEvent, String content){return false;}
	protected boolean onUnhandledCharacters(T curEvent, char[] ch, int start, int length){return false;}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		_curContent = "";
		// A tag outside ElementTag sets _curElement to null; every start tag except C2CallEvent,
		// known or not, is also offered to onUnhandledStartElement.
		_curElement = ElementTag.getMap().get(localName);
		if(_curElement == null){
			onUnhandledStartElement(localName);
		}else{
			switch (_curElement) {
				case C2CallEvent:
					_curEvent = createEvent();
					break;
				default:
					onUnhandledStartElement(localName);
					break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		ElementTag endElement = ElementTag.getMap().get(localName);
		if(endElement == null){
			// Unknown tags hand the subclass the text gathered since the last start tag, with the
			// current event, which may be null.
			onUnhandledEndElement(localName, _curEvent, _curContent);
		}else{
			// Text is applied only when the closing tag matches the last opened known tag, so
			// closing C2CallEvent after its children applies nothing.
			if(endElement == _curElement)
				updateElementContent();
			switch (endElement) {
				case C2CallEvent:
				{
					if(_curEvent != null){
						_eventList.add(_curEvent);
						_curEvent = null;
					}
				}break; 
				default:
					break;
			}
		}
	}
	
	
	private void updateElementContent(){
		// Empty text is not filtered here; Long.parseLong of "" or of non-numeric text throws
		// NumberFormatException out of endElement.
		if(_curContent == null || _curEvent == null || _curElement == null)
			return;
		
		switch (_curElement) {
			case EventType:
				// The type comes from the event's own createEventType, not from getSubEventType.
				SubEventType petype =  _curEvent.createEventType(_curContent);
				_curEvent.setEventType(petype);
				break;
			case EventId:
				_curEvent.setEventId(_curContent);
				break;
			case Contact:
				_curEvent.setUserid(_curContent);
				break;
			case Timevalue:
				_curEvent.setTimestamp(Long.parseLong(_curContent));
				break;
			case Duration:
				_curEvent.setDuration(Long.parseLong(_curContent));
				break;
			case Missed:
				_curEvent.setMissed(Boolean.parseBoolean(_curContent));
				break;
			default:
				break;
		}
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		Ln.d("fc_tmp", "SaxContactHandler.error!", e.getMessage());
		super.error(e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		Ln.d("fc_tmp", "SaxContactHandler.fatalError!", e.getMessage());
		super.fatalError(e);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try{
			// Text is collected for any element while an event is open, including tags handled by
			// subclasses.
			if(_curEvent != null){
				String content = new String(ch, start, length);
				_curContent += content;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
