/*
 * Lists the contact list modes; every mode except Normal is a selection mode, as reported by
 * isSelection.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

public enum ContactsListModus {
	Normal(false),
	Delete(true),
	Select(true),
	AddToGroup(true);
	
	private boolean _isSelection = false;
	public boolean isSelection() { return _isSelection; }
	
	private ContactsListModus(boolean isSelection)
	{
		_isSelection = isSelection;
	}
	
}
