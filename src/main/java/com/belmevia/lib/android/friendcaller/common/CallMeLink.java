/*
 * Call-me link read from the root element's attributes of an XML document. It keeps an id and an
 * active flag and builds the link URL from the id on demand.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import org.w3c.dom.Document;

public class CallMeLink extends ICallMeLink.Stub {
	
	private static final String __attrActive		= "active";
	private static final String __attrLinkId		= "linkid";
	
	private String _id;
	private boolean _isActive;
	private String _link;
	/**
	 * Cache flag for _link. setId clears it so the next getLink rebuilds the URL from the new id.
	 */
	private boolean _isLinkValid = false;
	
	public CallMeLink() {}
	public CallMeLink(String id, boolean isActive) {
		setId(id);
		setActive(isActive);
	}

	public void setId(String value) { 
		_id = value; 
		_isLinkValid = false;
	}
	public String getId() { return _id; }
	
	public void setActive(boolean value) { _isActive = value; }
	public boolean isActive() { return _isActive; }
	
	public String getLink() {
		if(_isLinkValid == false) {
			// The string concatenation runs even when the id is null, giving a URL that ends in
			// "null".
			_link = "http://www.callservice.example/callme/index.html?id=" + _id;
			_isLinkValid = true;
		}
		return _link;
	}
	
	public static CallMeLink create(Document doc) {
		CallMeLink link = null;
		
		try {
			if(doc != null && doc.getDocumentElement() != null) {
				final String id = doc.getDocumentElement().getAttribute(__attrLinkId);
				final String isActiveString = doc.getDocumentElement().getAttribute(__attrActive);
				
				// Returns null when either attribute is missing or empty, or when anything throws.
				if(StringExtra.isNullOrEmpty(id) == false && StringExtra.isNullOrEmpty(isActiveString) == false) {
					// Only the exact text "true" counts as active; "TRUE" or "1" are read as
					// inactive.
					final boolean isActive = isActiveString.equals("true");
					link = new CallMeLink(id, isActive);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return link;
	}

}
