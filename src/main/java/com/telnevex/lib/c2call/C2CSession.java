package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The session of a login reply (CMD_USERSESSION): the text of its first SessionId element.
 */
public class C2CSession {
	private String _sessionId;
	
	public C2CSession(Element docElement) {
		NodeList nl = docElement.getElementsByTagName("SessionId");
		if(nl.getLength() > 0) {
			String s = XmlExtra.getElementText((Element) nl.item(0));
			_sessionId = s == null ? null : s.trim();
		}
	}
	
	/**
	 * Null if the reply holds no session.
	 */
	public String getSessioId() {
		return _sessionId;
	}
}
