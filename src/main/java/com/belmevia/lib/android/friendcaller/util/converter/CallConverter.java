package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CallConverter {
	
	/**
	 * Returns an empty list for null or empty input, null if parsing throws, otherwise the
	 * handler's list.
	 */
	public static List<Call> toEventListSax(final String xml){
		if( StringExtra.isNullOrEmpty(xml))
			return new ArrayList<Call>();
		
		List<Call> allData = null;
		
		 try {
			 /* Get a SAXParser from the SAXParserFactory. */
          SAXParserFactory spf = SAXParserFactory.newInstance();
          spf.setNamespaceAware(true);
          SAXParser sp = spf.newSAXParser();

          /* Get the XMLReader of the SAXParser we created. */
          XMLReader xr = sp.getXMLReader();
          /* Never resolve external entities */
          xr.setEntityResolver(new EntityResolver() {
              @Override
              public InputSource resolveEntity(String publicId, String systemId) {
                  // Every external entity reads as empty text, so DTD or entity references load
                  // nothing from files or the network.
                  return new InputSource(new StringReader(""));
              }
          });
          /* Create a new ContentHandler and apply it to the XML-Reader */
          SaxCallHistoryHandler dataHandler = new SaxCallHistoryHandler();
          xr.setContentHandler(dataHandler);
			 
          
          /* Parse the xml-data from the given string. */
          xr.parse(new InputSource(new StringReader(xml)));
          /* Parsing has finished. */

          /* The handler now provides the parsed data to us. */
          allData = dataHandler.getData();
			Ln.d("fc_tmp", "MessageConverter.toContactListSax() - done.");
          
		 }
		 catch(Exception e){
			 e.printStackTrace();
			 // Callers must tell null (parse failure) apart from an empty list (no input).
			 allData = null;
		 }
		 return allData;
	}

}
