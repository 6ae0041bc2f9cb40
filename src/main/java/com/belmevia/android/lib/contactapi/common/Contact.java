package com.belmevia.android.lib.contactapi.common;

/**
 * A contact of the local address book: its id there and its display name.
 */
public class Contact {
	private String _id;
	private String _displayName;
	
	
	
	public String getId() {
		return _id;
	}



	public void setId(String id) {
		this._id = id;
	}



	public String getDisplayName() {
		return _displayName;
	}



	public void setDisplayName(String displayName) {
		this._displayName = displayName;
	}
	
}
