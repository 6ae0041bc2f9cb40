/*
 * Gives each child event listener a fixed back-reference to the dispatching C2CallEventListener
 * that created it, and leaves the handling of each event to subclasses; children reach shared
 * helpers, such as contact name lookup, through getParent.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;

public abstract class BaseEventListener implements IEventListener{
	// ==============================================================================================
	protected C2CallEventListener getParent() {return _parent;}
	
	// ==============================================================================================
	public BaseEventListener(C2CallEventListener parent) {
		this._parent = parent;
	}
	
	@Override
	public abstract void handleEvent(C2CallEvent event);
	
	// ==============================================================================================
	// vars
	private C2CallEventListener _parent;
}
