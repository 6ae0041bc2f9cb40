/*
 * Parses an XML string into a Profile by reading the text of child elements under the first User
 * element. The parser is configured with entity expansion and external entities turned off, and
 * any exception while building or parsing yields null. Userid and EMail are required, and the
 * absence of either also yields null. Name and Firstname are passed through
 * StringExtra.toNiceString and then trimmed.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlToProfileConverter 
{
	/**
	 * Tag names looked up in the parsed document; Name fills the last name and Firstname the first
	 * name.
	 */
	private static final String __tagUser = "User";
	private static final String __tagUserId = "Userid";
	private static final String __tagEmail = "EMail";
	private static final String __tagLastName = "Name";
	private static final String __tagFirstName = "Firstname";
	
	
	public static Profile convert(String xml) {
		Document doc;
	
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These settings are applied before newDocumentBuilder, since the builder takes the
			// factory's configuration when it is created.
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException ignored) {
				// the platform parser does not support these features
			}
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			doc = builder.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception ex) {
			// Every parser setup or parse failure lands here; with assertions enabled the
			// AssertionError propagates, otherwise the caller gets null.
			assert(false);
			return null;
		}
		
		Profile ret = new Profile();
		Ln.d("fc_tmp", xml);
		
		NodeList userList = doc.getElementsByTagName(__tagUser);
		
		// Only the first User element is read, and any later ones are ignored.
		Element elemUser = (Element)userList.item(0);
		
		// A missing Userid or EMail returns null rather than a partly filled Profile; values that
		// are found are trimmed before being stored.
		String value = XmlExtra.getElementTextOfChild(elemUser, __tagUserId);
		if (value == null) return null;
		else ret.setId(value.trim());
		
		value = XmlExtra.getElementTextOfChild(elemUser, __tagEmail);
		if (value == null) 	return null;
		else ret.setEmail(value.trim());
		
		// Name and Firstname are not null-checked here; their text goes straight to toNiceString
		// and the result is trimmed.
		ret.setLastName(StringExtra.toNiceString(XmlExtra.getElementTextOfChild(elemUser, __tagLastName)).trim());
		ret.setFirstName(StringExtra.toNiceString(XmlExtra.getElementTextOfChild(elemUser, __tagFirstName)).trim());
		
		return ret;
	}
}
