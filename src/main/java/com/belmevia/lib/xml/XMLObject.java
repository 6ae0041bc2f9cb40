package com.belmevia.lib.xml;

import org.w3c.dom.Element;

/**
 * An object kept as a DOM element.
 */
public class XMLObject {
	private final Element _xmlobj;
	
	public XMLObject(Element xmlobj) {
		_xmlobj = xmlobj;
	}
	
	public Element getXmlobj() {
		return _xmlobj;
	}
}
