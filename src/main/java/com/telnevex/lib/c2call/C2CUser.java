package com.telnevex.lib.c2call;

import org.w3c.dom.Element;

/**
 * The signed-in user, as the reply to CMD_GETUSER.
 */
public class C2CUser {
	private final Element _element;
	
	public C2CUser(Element element) {
		_element = element;
	}
}
