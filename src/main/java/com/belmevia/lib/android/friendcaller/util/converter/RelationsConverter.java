/*
 * Parses an EventSet XML response and collects user ids from its GENERATEDRELATION events. Each id
 * is the text of the "value" child of the event's Parameter whose name attribute is "uid". Empty
 * input, a parse failure or a null document, or a root other than EventSet all give null.
 * Otherwise the result is a HashSet, which may be empty, and repeated ids collapse into one entry.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelationsConverter {

	//========================================================
	//
	// Constants
	//
	//========================================================
	
	private static final String __tagEventSet = "EventSet";
	private static final String __tagEvent = "Event";
	private static final String __tagParameter = "Parameter";
	private static final String __tagUserid= "Userid";
	private static final String __tagEmail = "EMail";
	private static final String __tagValue = "value";
	
	private static final String __attrName = "name";
	private static final String __attrValueUid = "uid";
	private static final String __attrValueSrc = "src";
	private static final String __attrEventType = "eventType";
	private static final String __attrValueGeneratedRelation= "GENERATEDRELATION";

	//========================================================
	//
	// Methods
	//
	//========================================================

	/**
	 * Converts an xml EventSet response into a set of userIds taken from its GENERATEDRELATION events.
	 * @param response	The xml response as a string
	 * @return	A set of user ids or null. 
	 */	 
	public static Set<String> toUserIdList(String response) {
		Set<String> ret = null;
		Document doc = null;
		
		if(StringExtra.isNullOrEmpty(response)){
			return ret;
		}
		
		try{
			doc = XmlExtra.parseString(response);
			if (doc == null) {
				return ret;
			}
		} catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
		ret = new HashSet<String>();
		Element docElement = doc.getDocumentElement();
		
		// The set is allocated before this check, so a wrong root discards it and returns null
		// rather than an empty set.
		if(!docElement.getTagName().equals(__tagEventSet)){
			ret = null;
		}
		else{
			// getElementsByTagName searches all descendants, so Event elements nested at any depth
			// under the root are included.
			NodeList eventList = docElement.getElementsByTagName(__tagEvent);
			
			for (int i = 0; i < eventList.getLength(); i++) { 
				Node curNode = eventList.item(i);
				
				if (curNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				
				Element eventElement = (Element)curNode;
				
				// DOM getAttribute returns an empty string for a missing attribute, so events
				// without eventType are skipped without error; the match is case-sensitive.
				if (eventElement.getAttribute(__attrEventType).equals(__attrValueGeneratedRelation)) {
					// Find userId child element
					String curUserId = RelationsConverter.toUserId(eventElement);
					if(curUserId != null){
						ret.add(curUserId);
					}
					else{
						// Reached when a GENERATEDRELATION event yields no id; the event is
						// skipped and the remaining events are still processed.
						Ln.d("error", "- - -RelationsConverter::toUserIdList() - Invalid EventType");
					}
				}			 	
			} 
		}
		return ret;
	}
	
	
	/**
	 * Returns null when the event has no Parameter with name="uid"; otherwise it returns that
	 * parameter's "value" child text.
	 */
	private static String toUserId(Element event)
	{
		Element paramUid = XmlExtra.getFirstChildByNameAndAttr(event, __tagParameter, __attrName, __attrValueUid);
		return paramUid == null ? null : XmlExtra.getElementTextOfChild(paramUid, __tagValue);
	}

}
