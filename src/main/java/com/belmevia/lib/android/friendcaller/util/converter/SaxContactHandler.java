/*
 * Turns a SAX stream of contact XML into a list of ContactData. startElement opens a contact at
 * each User or C2CallContact tag and records phone-type and OpenID attributes, and characters
 * collects text for the current known tag. endElement writes that text into the open contact
 * through updateElementContent, then adds a finished contact to the list. The handler holds only
 * one open contact and one current tag at a time, so the parser must drive it in document order,
 * and getData should be read after parsing ends.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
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

public class SaxContactHandler extends DefaultHandler {
	
	private static final String __valueHostFB = "fb";
	private static final String __attrNumberType = "numberType";
	private static final String __valuePhoneTypeHome = "NT_HOME";
	private static final String __valuePhoneTypeWork = "NT_WORK";
	private static final String __valuePhoneTypeMobile = "NT_MOBILE";
	private static final String __valuePhoneTypeOther = "NT_OTHER";
	private static final String __attrOid = "oid";
	private static final String __attrHost = "host";
	/**
	 * Completed contacts in document order; a contact is added only when its User or C2CallContact
	 * element closes.
	 */
	private final List<ContactData> 	_contactList;	
	/**
	 * Last recognised element opened; null before any, after a known element closes, or once an
	 * unrecognised element opens, and while null no text is collected.
	 */
	private ElementTag 		_curElement;
	/**
	 * Parsed numberType of the open Phone element, which decides which phone field its text lands
	 * in; cleared when Phone closes.
	 */
	private PhoneAttr 			_curPhoneAttr;
	/**
	 * Contact built between a User or C2CallContact start and end tag; null outside them, so field
	 * tags seen there are dropped.
	 */
	private ContactData			_curContact;
	/**
	 * Text of the current element, reset at each start tag and concatenated across characters
	 * calls because a parser may split one text run.
	 */
	private String 				_curContent;
	
	/**
	 * Maps XML local names to tags; matching is exact and case-sensitive, and UserId matches the
	 * name "Userid".
	 */
	public enum ElementTag {
		UserList("UserList"),
		ContactList("ContactList"),
		User("User"),
		C2CallContact("C2CallContact"),
		Name("Name"),
		Firstname("Firstname"),
		EMail("EMail"),
		UserId("Userid"),
		City("City"),
		ZipCode("ZipCode"),
		Street("Street"),
		Country("Country"),
		ConfirmedToUser("ConfirmedToUser"),
		Phone("Phone"),
		Language("Language"),
		UserType("UserType"),
		GroupInfo("GroupInfo"),
		GroupOwner("GroupOwner"),
		AllowUpdateByMember("AllowUpdateByMember"),
		OpenID("OpenID"),
		ImageSmall("ImageSmall"),
		ImageLarge("ImageLarge"),
		OnlineStatus("OnlineStatus");
		
		private final String _value;
		private static ElementTag[] 							__values;
		private static Map<String, ElementTag>					__map;
		
		ElementTag(String value){
			_value = value;
		}
		
		/**
		 * Linear scan; returns null for null, empty or unmatched names.
		 */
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
			// Caches the array because each values() call returns a new copy.
			return (__values != null) ? __values : (__values = values()); 
		}
		
		/**
		 * Builds the name-to-tag TreeMap on the first call and reuses it afterwards; the handler
		 * looks up every start and end tag here.
		 */
		public static Map<String, ElementTag> getMap(){
			if(__map == null){
				__map = new TreeMap<String, SaxContactHandler.ElementTag>();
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

	/**
	 * Values of the Phone element's numberType attribute.
	 */
	public enum PhoneAttr {
		Home("NT_HOME"),
		Work("NT_WORK"),
		Mobile("NT_MOBILE"),
		Other("NT_OTHER");
		
		private final String _value;
		private static PhoneAttr[] __values;
		
		PhoneAttr(String value){
			_value = value;
		}
		
		public static PhoneAttr create(String value){
			if(!StringExtra.isNullOrEmpty(value)){
				PhoneAttr [] values = getValues();
				for(PhoneAttr cur : values){
					if(cur._value.equals(value))
						return cur;
				}
			}
			return null;
		}
		
		private static PhoneAttr[] getValues(){
			return (__values != null) ? __values : (__values = values()); 
		}
		
		public String value(){
			return _value;
		}

	}
	


	public SaxContactHandler () {
		super();
		_contactList = new ArrayList<ContactData>();
	}
	
	/*
	 * Override methods of DefaultHandler
	 */
	
	public List<ContactData> getData(){
		// Returns the handler's own list rather than a copy, so it holds the full result once the
		// parser has finished.
		return _contactList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		_curContent = "";
		// Unknown local names give null here, which also stops characters from collecting text
		// until the next known start tag.
		_curElement = ElementTag.getMap().get(localName);
		if(_curElement != null){
			
			switch (_curElement) {
			case User:
			case C2CallContact:
				_curContact = new ContactData();
				String modTimeString = attributes.getValue("DBTStamp");
				if(!StringExtra.isNullOrEmpty(modTimeString)){
					// A non-numeric DBTStamp throws NumberFormatException out of startElement,
					// unlike the field parsing in updateElementContent, which catches it.
					_curContact.modTime = Long.parseLong(modTimeString);
				}
				break;
			case Phone:
				String phoneType = attributes.getValue(__attrNumberType);
				// A missing or unrecognised numberType gives null, which makes
				// updateElementContent log a warning and drop the number.
				_curPhoneAttr = PhoneAttr.create(phoneType);
				break;
			case OpenID:
				String oidVal  = attributes.getValue(__attrHost);
				String oidType = attributes.getValue(__attrOid);
				// An OpenID is kept only when its host is "fb" and a contact is open; for
				// host="fb" oid="42", openId_fb becomes "42".
				if(oidVal != null && oidType != null){
					if(oidVal.equals(__valueHostFB) && _curContact != null){
						_curContact.openId_fb = oidType;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		ElementTag endElement = ElementTag.getMap().get(localName);
		if(endElement != null){
			// Text is applied to _curElement, the last known element opened, before it is cleared;
			// when a contact closes right after a child, _curElement is already null, so nothing
			// is applied twice.
			updateElementContent();
			_curElement = null;
			switch (endElement) {
			case User:
			case C2CallContact:
			{
				if(_curContact != null){
					// Contacts join the list only here, so a contact whose end tag never arrives
					// is never listed.
					_contactList.add(_curContact);
					_curContact = null;
				}
			}break; 
			case Phone:
				_curPhoneAttr = null; 
				break;
			default:
				break;
			}
		}
	}
	
	private void updateElementContent(){
		// Empty text never overwrites a field, so an empty City element leaves city unchanged.
		if(StringExtra.isNullOrEmpty(_curContent))
			return;
		
		if(_curElement == null || _curContact == null)
			return;
		
		// Parse failures, e.g. UserType "abc", are printed and the field keeps its old value while
		// parsing continues.
		try{
			switch (_curElement) {
			case Name:
				_curContact.name = _curContent;
				break;
	
			case Firstname:
				_curContact.firstname = _curContent;
				break;
			case EMail:
				_curContact.eMail = _curContent;
				break;
			case UserId:
				_curContact.userid = _curContent;
				break;
			case City:
				_curContact.city = _curContent;
				break;
			case ZipCode:
				_curContact.zipCode = _curContent;
				break;
			case Street:
				_curContact.street = _curContent;
				break;
			case Country:
				_curContact.country = _curContent;
				break;
			case ConfirmedToUser:
				_curContact.confirmedToUser = Boolean.parseBoolean(_curContent);
				break;
			case Phone:
				// Example: a Phone element with numberType="NT_WORK" and text 555 sets phoneWork
				// to "555"; a Phone without a known type is logged and skipped.
				if(_curPhoneAttr == null){
					Ln.e("fc_tmp", "* * * Warning: Invalid phone element");
					break;
				}
				
				switch (_curPhoneAttr) {
				case Home:
					_curContact.phoneHome = _curContent;
					break;
				case Work:
					_curContact.phoneWork = _curContent;
					break;
				case Mobile:
					_curContact.phoneMobile = _curContent;
					break;
				case Other:
					_curContact.phoneOther = _curContent;
					break;
				default:
					break;
				}
				break;
			case Language:
				_curContact.language = _curContent;
				break;
			case UserType:
				_curContact.userType = Integer.parseInt(_curContent);
				break;
			case GroupOwner:
				_curContact.groupOwner = _curContent;
				break;
			case AllowUpdateByMember:
				_curContact.allowUpdatesByMember = Boolean
						.parseBoolean(_curContent);
				break;
			case ImageLarge:
				_curContact.imageLarge = _curContent;
				break;
			case OnlineStatus:
				// The parsed integer is passed to OnlineStatus.create; non-numeric text throws and
				// is caught below.
				_curContact.status = OnlineStatus.create(Integer
						.parseInt(_curContent));
				break;
			// Container and other tags without a case here, such as GroupInfo, set no field.
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		Ln.d("fc_tmp", "SaxContactHandler.error!", e.getMessage());
		// DefaultHandler.error does nothing, so parsing goes on after this log line.
		super.error(e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		Ln.d("fc_tmp", "SaxContactHandler.fatalError!", e.getMessage());
		// DefaultHandler.fatalError rethrows the exception, which ends the parse.
		super.fatalError(e);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside a contact, or after an unrecognised tag opens, is ignored.
		if(_curContact != null && _curElement != null){
			String content = new String(ch, start, length);
			_curContent += content;
		}
	}

	



}
