/*
 * Selectable row for inviting a contact by e-mail, built from name parts and an e-mail, from a
 * Contact, or from a cursor row. It caches a display name: setEmail marks it dirty, and getName
 * rebuilds it from the names or falls back to the e-mail. The e-mail is checked through
 * EmailValidator on construction and on every setEmail. Static members hold a shared set of failed
 * invitation e-mails and a comparator by name. compareTo and onPassQuery both work on getName.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IFilterable;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class LocalInviteData extends SelectableItem
		implements Comparable<LocalInviteData>, IFilterable {
	
	/**
	 * Gives the same ordering as compareTo: case-sensitive comparison of display names.
	 */
	private static Comparator<LocalInviteData> __firstNameLastNameEmailComparator = new Comparator<LocalInviteData>() {
		
		@Override
		public int compare(LocalInviteData lhs, LocalInviteData rhs) {
			return lhs.getName().compareTo(rhs.getName());
		}
	};
	
	/**
	 * A static plain HashSet shared by every instance. getFailedInvitations returns this same set,
	 * and callers add e-mails to it directly.
	 */
	private static Set<String> __failedInvitations = new HashSet<String>();
	
	public static Comparator<LocalInviteData> getFirstNameLastNameEmailComparator(){
		return __firstNameLastNameEmailComparator;
	}
	public static Set<String> getFailedInvitations(){
		return __failedInvitations;
	}
	
	public static boolean isAlreadyFriend(LocalInviteData data){
		if(data != null && StringExtra.isNullOrEmpty(data.getEmail())){
		}
		return false;
	}
	
	public static void clearFailedInvitations(){
		__failedInvitations.clear();
	}
	
	public static boolean isInvitationFailed(String email){
		return __failedInvitations.contains(email);
	}
	
	private final String _firstName;
	private final String _lastName;
	private String 		 _email;
	private boolean		 _isEmailValid;
	private boolean      _isEmailCheckedOnce = false;
	private boolean		 _isNameDirty = true;
	private String		 _name;
	
	public LocalInviteData(String firstName, String lastName, String email, boolean isSelected){
		_firstName 		= firstName;
		_lastName		= lastName;
		_email			= email;
		_isSelected		= isSelected;
		validateEmail();
	}
	
	/**
	 * Returns null for a null or closed cursor, or when reading a column throws. The display name
	 * fills the first name, and the last name stays null.
	 */
	public static LocalInviteData create(Cursor c){
		LocalInviteData ret = null;
		if (c == null || c.isClosed())
			return ret;

		try {
			int colDisplayName = c.getColumnIndex(Phone.DISPLAY_NAME);
			int colEmail = c.getColumnIndex(Phone.NUMBER);
			
			String displayName = c.getString(colDisplayName);
			String email = c.getString(colEmail);
			
			ret = new LocalInviteData(displayName, null, email);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;		
	}
	
	
	public LocalInviteData(String firstName, String lastName, String email){
		this(firstName, lastName, email, false);
	}
	
	public LocalInviteData(Contact contact){
		this(contact, false);
	}
	
	public LocalInviteData(Contact contact, boolean isSelected){
		this(contact.getFirstName(), contact.getLastName(), contact.getEmail(), isSelected);
	}
	
	public void setEmail(String email){
		// The name is marked dirty only when the e-mail really changes. Null to null stays clean;
		// null to "a@b" or "a@b" to "c@d" marks it dirty.
		_isNameDirty = (_email == null) ? (email != null) : !_email.equals(email);
		_email = email;
		validateEmail();
	}
	
	public String getName(){
		String ret = null;
		// The cache is used only when it holds a non-empty name and no change is pending;
		// otherwise the name is rebuilt and stored.
		if(!StringExtra.isNullOrEmpty(_name) && !_isNameDirty){
			ret = _name;
		}else{
			final String firstName = StringExtra.toNiceString(getFirstName());
			final String lastName = StringExtra.toNiceString(getLastName());
			// Capacity is the combined length of both parts plus one for the separator.
			StringBuilder builder = new StringBuilder(firstName.length() + lastName.length() + 1);
			
			ret = builder.append(firstName)
						 .append(" ")
						 .append(lastName)
						 .toString();
			
			ret = StringExtra.trimIfNecessary(ret);
			
			// Falls back to the e-mail when no name text remains, so a contact with only an
			// address is listed under that address.
			if(StringExtra.isNullOrEmpty(ret)){
				ret = StringExtra.toNiceString(getEmail());
			}
			_name = ret;
			_isNameDirty = false;
		}

		return ret;
	}
	
	public String getFirstName(){
		return _firstName;
	}
	public String getLastName(){
		return _lastName;
	}
	public String getEmail(){
		return _email;
	}
	
	/**
	 * A null or empty e-mail counts as invalid without calling the validator. Setting the checked
	 * flag lets isEmailValid(false) reuse this result.
	 */
	public boolean validateEmail(){
		if(StringExtra.isNullOrEmpty(_email)){
			_isEmailValid = false;
		}else{
			_isEmailValid = EmailValidator.instance().validate(_email).isValid();
		}
		_isEmailCheckedOnce = true;
		return _isEmailValid;
		
	}
	
	/**
	 * Passing refresh true forces a new check. Otherwise the stored result from the constructor or
	 * setEmail is returned.
	 */
	public boolean isEmailValid(boolean refresh){
		if(refresh || !_isEmailCheckedOnce){
			validateEmail();
		}
		return _isEmailValid;
	}	

	public boolean isEmailValid(){
		return isEmailValid(false);
	}	

	/**
	 * All four values pass through toNiceString, and the message becomes the invitation's comment.
	 */
	public Invitation toInvitation(String message){
		return new Invitation(StringExtra.toNiceString(getFirstName()), 
							  StringExtra.toNiceString(getLastName()), 
							  StringExtra.toNiceString(getEmail()),
							  StringExtra.toNiceString(message));
	}
	
	@Override
	public int compareTo(LocalInviteData another) {
		return getName().compareTo(another.getName());
	}

	@Override
	public boolean onPassQuery(String query) {
		boolean ret = false;
		if(StringExtra.isNullOrEmpty(query)){
			ret = true;
		}else{
			String name = getName().toLowerCase();
			// Only the name is lowercased, so the query must already be lowercase: "ann" matches
			// "Ann Lee" but "Ann" does not. The e-mail is searched only when it stands in as the
			// name.
			ret = name.contains(query);
		}
		return ret;
	}
	
}
