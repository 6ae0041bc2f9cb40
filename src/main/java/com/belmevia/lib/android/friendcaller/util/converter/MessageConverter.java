package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MessageConverter {

	//========================================================
	//
	// Methods
	//
	//========================================================

	/**
	 * Converts a Message History xml string into a list of messages.  
	 * @param xmlData	The xml data as a string
	 * @return	The list of messages, an empty list for empty input, or null on error
	 */
	public static List<Message> toEventListSax(String xmlData) {
		// Null or empty input yields an empty list, so a null result only ever means the parse
		// failed.
		if (StringExtra.isNullOrEmpty(xmlData)) {
			return new ArrayList<Message>();
		}
		try {

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Do not resolve external entities
			try {
				// Turning these features off stops the parser from loading files or URLs that the
				// xml names as entities. A parser without these features still parses.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}

			// Create a new ContentHandler and apply it to the XML-Reader
			SaxMessageHistoryHandler dataHandler = new SaxMessageHistoryHandler();

			xr.setContentHandler(dataHandler);

			// Parse the xml-data from the string
			xr.parse(new InputSource(new StringReader(xmlData)));

			// The handler collects messages while parse runs, so its data is only complete after
			// parse returns.
			List<Message> ret = dataHandler.getData();
			Ln.d("fc_tmp", "MessageConverter.toContactListSax() - done.");

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
