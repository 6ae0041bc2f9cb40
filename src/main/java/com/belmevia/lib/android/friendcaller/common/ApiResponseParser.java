/*
 * Reads an XML API response into a status code, a comment and a name-to-value info map. The
 * no-argument constructor builds a document parser with external entity features switched off.
 * setDocument parses a string, and initApiResponseElement then fills the three results from an
 * APIResponse element found under the root. If parsing throws, setDocument returns null before
 * initApiResponseElement runs, so results from an earlier document stay in place.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApiResponseParser {
	private static final String __tagAPIResponse		= "APIResponse";
	private static final String __tagInfo				= "Info";
	private static final String __tagName				= "name";
	private static final String __tagValue				= "value";
	private static final String __tagComment			= "Comment";
	private static final String __tagStatusCode			= "StatusCode";

	private DocumentBuilder _docBuilder					= null;
	private Document _doc								= null;
	
	private Map<String, String> _infos;
	private String _comment;
	private int _statusCode;
	
	public ApiResponseParser() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the parsed responses
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			_docBuilder = factory.newDocumentBuilder();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A parser that does not know a feature throws; swallowing that lets the remaining feature and
	 * the builder setup go ahead.
	 */
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		}
		catch (Exception e) {
			// Feature not supported by this parser
		}
	}
	
	/**
	 * This constructor never creates a builder, so calling setDocument on such an instance returns
	 * null.
	 */
	public ApiResponseParser(Document doc) {
		_doc = doc;
		initApiResponseElement();
	}
	
	
	public ApiResponseParser(String response_xml) {
		this();
		setDocument(response_xml);
	}
	
	public Document setDocument(String xml) {
		InputSource s;
		try {
			s = new InputSource(new StringReader(xml));
			_doc = _docBuilder.parse(s);
			initApiResponseElement();
		}
		catch (Exception e) {
			System.out.println("Error parsing xml: " + xml);
			e.printStackTrace();
			return null;
		}
		return _doc;
	}
	
	private void initApiResponseElement() {
		if(_doc == null) {
			assert(false);
			return;
		}
		// Resetting before reading means a document without APIResponse yields an empty map,
		// status 0 and a null comment, not values from the previous parse.
		_infos = new TreeMap<String, String>();
		_statusCode = 0;
		_comment = null;

		Element root = _doc.getDocumentElement();
		Element elem = XmlExtra.getFirstChildByName(root, __tagAPIResponse);

		if(elem != null) {
			initInfo(elem);
			_statusCode = getStatusCodeFromElement(elem);
			_comment = XmlExtra.getElementTextOfChild(elem, __tagComment);
		}
	}
	
	private void initInfo(Element elem) {
		if(elem == null) {
			return;
		}
		try {
			// getElementsByTagName searches all descendants, not just direct children, and a later
			// Info with the same name overwrites an earlier one. If a name comes back null, the
			// TreeMap put throws; the catch then stops the loop, and any remaining entries are
			// lost.
			NodeList children = elem.getElementsByTagName(__tagInfo);
			for(int i = 0; i < children.getLength(); i++) {
				Node curNode = children.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE) {
					Element curElem = (Element)curNode;
					String key = XmlExtra.getElementTextOfChild(curElem, __tagName);
					String value = XmlExtra.getElementTextOfChild(curElem, __tagValue);
					_infos.put(key, value);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null key, and also when no document has been loaded yet.
	 */
	public String getInfo(String key){
		if(_infos == null || key == null)
			return null;
		
		return _infos.get(key);
	}

	public String getComment() {
		return _comment;
	}
	public int getStatusCode() {
		return _statusCode;
	}

	public Map<String, String> getInfos() {
		return _infos;
	}
	
	private int getStatusCodeFromElement(Element elem) {
		int result = 0;
		if(elem == null) {
			return result;
		}
		
		try {
			String status = XmlExtra.getElementTextOfChild(elem, __tagStatusCode);
			// A missing or empty status gives 0. Non-numeric text such as "abc" makes parseInt
			// throw; the catch prints it and 0 is still returned.
			if(StringExtra.isNullOrEmpty(status) == false) {
				result = Integer.parseInt(status);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
