/*
 * Carries an open invitation's id, name, email and message behind the IOpenInvite binder stub, and
 * orders invitations by a display label. The label joins first and last name and falls back to the
 * email when the joined name is empty. compareTo sorts on that label with case-sensitive String
 * ordering.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class OpenInvite extends IOpenInvite.Stub implements Comparable<OpenInvite> {

	private String _id;
	private String _firstName;
	private String _lastName;
	private String _email;
	private String _inviteMessage;

	public OpenInvite() {}
	
	public OpenInvite(String id) {
		setId(id);
		
	}
	
	public OpenInvite(String id, String firstName, String lastName, String email, String inviteMessage) {
		setId(id);
		setFirstName(firstName);
		setLastName(lastName);
		setEmail(email);
		setInviteMessage(inviteMessage);
	}

	public String getName() {
		String firstName = StringExtra.toNiceString(getFirstName());
		String lastName = StringExtra.toNiceString(getLastName());
		
		// trim drops the joining space when one side contributes nothing, e.g. first "Ann" with an
		// empty last name gives "Ann".
		String nameOrEmail = (firstName + " " + lastName).trim();
		if(StringExtra.isNullOrEmpty(nameOrEmail))
			nameOrEmail = StringExtra.toNiceString(getEmail());
		
		// Checked only when assertions are enabled; otherwise an invite with no name and no email
		// returns whatever toNiceString gives for the email.
		assert(!StringExtra.isNullOrEmpty(nameOrEmail));

		return nameOrEmail;
	}
	
	public void setId(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setEmail(String email) {
		_email = email;
	}
	
	public String getEmail() {
		return _email;
	}
	public void setInviteMessage(String inviteMessage) {
		_inviteMessage = inviteMessage;
	}

	public String getInviteMessage() {
		return _inviteMessage;
	}
	
	/**
	 * Computes the same label as getName; compareTo uses this one, so a change to the label rule
	 * belongs in both methods.
	 */
	public String getNameOrEmail() {
		String firstName = StringExtra.toNiceString(getFirstName());
		String lastName = StringExtra.toNiceString(getLastName());
		
		String nameOrEmail = (firstName + " " + lastName).trim();
		if(StringExtra.isNullOrEmpty(nameOrEmail))
			nameOrEmail = StringExtra.toNiceString(getEmail());
		
		assert(!StringExtra.isNullOrEmpty(nameOrEmail));

		return nameOrEmail;
	}
	
	@Override
	public int compareTo(OpenInvite another) {
		// Throws NullPointerException when another is null.
		return getNameOrEmail().compareTo(another.getNameOrEmail());
	}
}
