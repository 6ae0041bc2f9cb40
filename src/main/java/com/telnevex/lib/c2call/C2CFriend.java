package com.telnevex.lib.c2call;

import org.w3c.dom.Element;

/**
 * A friend, as a User element of the friend list.
 */
public class C2CFriend {
	private final Element _element;
	
	public C2CFriend(Element element) {
		_element = element;
	}
}
