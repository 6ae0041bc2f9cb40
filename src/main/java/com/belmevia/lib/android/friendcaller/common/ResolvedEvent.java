/*
 * Pairs an event of any Event subtype with the ContactData it resolves to, in two public fields.
 */
package com.belmevia.lib.android.friendcaller.common;

public class ResolvedEvent<T extends Event<?>> {

	public T event;
	public ContactData contact;
	
	public ResolvedEvent(T event, ContactData contact) {
		this.event = event;
		this.contact = contact;
	}
}
