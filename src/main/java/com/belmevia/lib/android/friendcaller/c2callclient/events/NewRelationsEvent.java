/*
 * Event tagged NewRelations that stores the given set of strings by reference and returns it
 * unchanged.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import java.util.Set;

/**
 * Event carrying newly detected userid relations.
 */
public class NewRelationsEvent extends C2CallEvent {

	private Set<String> _relations;
	
	
	public NewRelationsEvent(Set<String> relations) {
		super(C2CallEventType.NewRelations);
		_relations = relations;
	}
	
	public Set<String> getRelations() {
		return _relations;
	}
}
