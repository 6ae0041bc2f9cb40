/*
 * Models a contact known only by an id string, with its calls and messages kept in two sorted sets
 * and a selection flag for list views. addEvent and removeEvent route a generic event to the call
 * or message set by its runtime type. getName returns the stored id, so onPassQuery filters on the
 * id. isOnline and isStatusNotOffline both return false, and isGroupable returns false.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IFilterable;
import com.belmevia.lib.android.friendcaller.common.aidl.IContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.TreeSet;

/**
 * Contact that is known only by its id.
 */
public class AnonymousContact extends IContact.Stub implements ISelectableItem, IFilterable {
	
	private boolean _isSelected = false;
	private String _contactId;
	/**
	 * A TreeSet orders and matches elements by compareTo, not equals. For Call this puts the
	 * latest timestamp first, and two calls with the same timestamp count as one element.
	 */
	private final TreeSet<Message> _messages;
	private final TreeSet<Call> _calls;
	
	public AnonymousContact(String id) {
		_contactId = id;
		_messages = new TreeSet<Message>();
		_calls = new TreeSet<Call>();
	}
	
	protected static final String __testCallUserId = "9bc2858f1194dc1c107";
	
	/**
	 * A null id returns false instead of reaching equals and throwing.
	 */
	public static boolean isTestCallId(String id) {
		return id == null ? false : id.equals(__testCallUserId);
	}

	public String getId() {
		return _contactId;
	}

	public String getContactId() {
		return _contactId;
	}

	public void setContactId(String contactId) {
		_contactId = contactId;
	}

	/**
	 * The live set is returned, so a caller's changes alter this contact's messages directly.
	 */
	public TreeSet<Message> getMessages() {
		return _messages;
	}

	public void addMessage(Message message) {
		if(message == null) {
			assert false;
			return;
		}
		// Containment is decided by compareTo, so a message that compares equal to one already
		// stored is not added.
		if(!_messages.contains(message)) {
			_messages.add(message);
		}
	}

	public void addEvent(Event event) {
		if(event instanceof Call) {
			this.addCall((Call)event);
		}
		else if(event instanceof Message) {
			this.addMessage((Message)event);
		}
		else {
			// Events that are neither Call nor Message are ignored; the assert only fires when
			// assertions are enabled.
			assert false;
		}
	}

	public void removeEvent(Event event) {
		if(event instanceof Call) {
			this.removeCall((Call)event);
		}
		else if(event instanceof Message) {
			this.removeMessage((Message)event);
		}
		else {
			assert false;
		}
	}

	public boolean removeMessage(Message message) {
		if(message == null) {
			assert false;
			return false;
		}
		
		return _messages.remove(message);
	}

	public TreeSet<Call> getCalls() {
		return _calls;
	}

	public void addCall(Call call) {
		if(call == null) {
			assert false;
			return;
		}
		// Example: with a call at timestamp 1000 stored, another call at 1000 compares as 0 and is
		// skipped even if its id differs.
		if(!_calls.contains(call)) {
			_calls.add(call);
		}
	}
	
	public boolean removeCall(Call call) {
		if(call == null) {
			assert false;
			return false;
		}
		
		return _calls.remove(call);
	}

	public String getName() {
		return getContactId();
	}
	
	public boolean hasMessages() {
		return _messages.size() != 0;
		
	}
	public boolean hasCalls() {
		return _calls.size() != 0;
	}
	
	public boolean isStatusNotOffline() {
		return false;
	}

	public boolean isOnline() {
		return false;
	}
	
	public boolean isTestCallContact() {
		return isTestCallId(getId());
	}

	public boolean isGroupable() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		_isSelected = isSelected;		
	}

	@Override
	public boolean onPassQuery(String query) {
		boolean result = false;
		// A null or empty query lets every contact pass the filter.
		if(StringExtra.isNullOrEmpty(query) == true) {
			result = true;
		}
		else {
			String name = this.getName();
			// Only the name is lower-cased and the query is used as given: name "Abc12" passes
			// "bc1" but not "Bc1".
			result = (name != null) ? name.toLowerCase().contains(query) : false;			
		}
		return result;
	}
}
