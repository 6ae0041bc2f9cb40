/*
 * Holds an invitee's first name, last name, e-mail and comment, and exposes them through the
 * IInvitation stub it extends. toXml writes each non-empty field into a CMDInvite element, passing
 * every value through escapeXml. getName and getNameOrEmail both join the two name parts and fall
 * back to the e-mail when no name text remains. compareTo orders invitations by that display name.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class Invitation extends IInvitation.Stub implements Comparable<Invitation>{
	@Override
	public int compareTo(Invitation another) {
		// Uses case-sensitive String.compareTo on the display names, so "Zoe" sorts before "bob".
		return getNameOrEmail().compareTo(another.getNameOrEmail());
	}
	private String _firstName;
	private String _lastName;
	private String _email;
	private String _comment;
	
	public Invitation(String firstName, String lastName, String email, String comment){
		_firstName 	= firstName;
		_lastName	= lastName;
		_email		= email;
		_comment	= comment;
	}
	
	public String getFirstName() {
		return _firstName;
	}
	
	public String getLastName() {
		return _lastName;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public String getComment() {
		return _comment;
	}
	
	public String getName(){
		final String firstName = StringExtra.toNiceString(getFirstName());
		final String lastName = StringExtra.toNiceString(getLastName());
		
		// Trimming removes the joining space when one part is empty, so first "Ann" with an empty
		// last name gives "Ann". With both parts empty the result is "", and the e-mail fallback
		// below applies.
		String ret = (firstName + " " + lastName).trim();
		if(StringExtra.isNullOrEmpty(ret)){
			ret = StringExtra.toNiceString(getEmail());
		}
		// This check runs only when assertions are enabled; otherwise an empty result is returned
		// unchanged.
		assert(!StringExtra.isNullOrEmpty(ret));
		return ret;
	}
	
	public String toXml(){
		String xml = "<CMDInvite>";
		if(_firstName != null && !_firstName.equals("")){
			xml += "<Firstname>" + escapeXml(_firstName)+ "</Firstname>";
		}
		if(_lastName != null && !_lastName.equals("")){
			xml += "<Lastname>" + escapeXml(_lastName)+ "</Lastname>";
		}
		if(_email != null && !_email.equals("")){
			xml += "<EMail>" + escapeXml(_email)+ "</EMail>";
		}
		if(_comment != null && !_comment.equals("")){
			xml += "<Comment>" + escapeXml(_comment)+ "</Comment>";
		}
		xml += "</CMDInvite>";
		return xml;
	}
	
	// Escapes XML special characters so user input cannot alter the command structure
	private static String escapeXml(String value){
		// The value must be non-null; toXml checks this before each call. The builder starts at
		// the input length and grows as entities expand, so "Tom & Jerry" becomes "Tom &amp;
		// Jerry".
		StringBuilder builder = new StringBuilder(value.length());
		for(char ch : value.toCharArray()){
			switch(ch){
				case '&':	builder.append("&amp;"); break;
				case '<':	builder.append("&lt;"); break;
				case '>':	builder.append("&gt;"); break;
				case '"':	builder.append("&quot;"); break;
				case '\'':	builder.append("&apos;"); break;
				default:	builder.append(ch); break;
			}
		}
		return builder.toString();
	}
	
	public String getNameOrEmail(){

		final String firstName = StringExtra.toNiceString(getFirstName());
		final String lastName = StringExtra.toNiceString(getLastName());
		
		// Builds the same result as getName: joined and trimmed names, or the e-mail when no name
		// text remains.
		String ret = (firstName + " " + lastName).trim();
		if(StringExtra.isNullOrEmpty(ret)){
			ret = StringExtra.toNiceString(getEmail());
		}
		assert(!StringExtra.isNullOrEmpty(ret));
		return ret;
		
	}
	
}
