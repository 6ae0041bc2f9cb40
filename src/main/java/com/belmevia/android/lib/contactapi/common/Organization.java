package com.belmevia.android.lib.contactapi.common;

public class Organization {
	private String _organization;
	private String _title;
	
	
	
	public void setOrganization(String organization) {
		this._organization = organization;
	}



	public void setTitle(String title) {
		this._title = title;
	}
	
}
