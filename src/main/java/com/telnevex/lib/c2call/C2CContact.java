package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An address book entry in the server's C2CallContact form: Firstname, Name, Street, ZipCode,
 * City, Country, EMail and Phone elements, each Phone with its numberType (NT_WORK, NT_MOBILE,
 * NT_HOME, NT_OTHER). A missing element reads as null.
 */
public class C2CContact {
	private final Element _element;
	
	public C2CContact(Element element) {
		_element = element;
	}
	
	public String getFirstName() {
		return getText("Firstname");
	}
	
	public String getName() {
		return getText("Name");
	}
	
	public String getStreet() {
		return getText("Street");
	}
	
	public String getZipCode() {
		return getText("ZipCode");
	}
	
	public String getCity() {
		return getText("City");
	}
	
	public String getCountry() {
		return getText("Country");
	}
	
	public String getEmail() {
		return getText("EMail");
	}
	
	public String getPhone(String numberType) {
		NodeList nl = _element.getElementsByTagName("Phone");
		for(int i = 0; i < nl.getLength(); ++i) {
			Element e = (Element) nl.item(i);
			if(numberType.equals(e.getAttribute("numberType"))) {
				return XmlExtra.getElementText(e);
			}
		}
		return null;
	}
	
	private String getText(String name) {
		NodeList nl = _element.getElementsByTagName(name);
		return nl.getLength() == 0 ? null : XmlExtra.getElementText((Element) nl.item(0));
	}
}
