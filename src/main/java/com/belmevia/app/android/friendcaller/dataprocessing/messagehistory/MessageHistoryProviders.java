/*
 * Keeps one StringKeyItemsProvider of messages per contact key and passes work on to them. add
 * never replaces a provider already held. update refreshes all providers or just one, and can tell
 * each about an external change. feed pushes a map of messages into the contact's provider or into
 * a caller-supplied fallback. Only the update over all providers fires the weak event handler.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;

import java.util.HashMap;
import java.util.Map;

public class MessageHistoryProviders {
	private WeakEventHandler<MessageHistoryProviders> _eventHandler = new WeakEventHandler<MessageHistoryProviders>();
	private Map<String, StringKeyItemsProvider<Message>> _providers = new HashMap<String, StringKeyItemsProvider<Message>>();
	
	public WeakEventHandler<MessageHistoryProviders> getEventHandler() {
		return _eventHandler;
	}
	
	public StringKeyItemsProvider<Message> get(String contact) {
		return _providers.get(contact);
	}
	
	public boolean contains(String contact) {
		return _providers.containsKey(contact);
	}
	
	/**
	 * The first provider registered for a key stays; a second add for the same key returns false
	 * and leaves the map unchanged.
	 */
	public boolean add(String contact, StringKeyItemsProvider<Message> provider) {
		if(_providers.containsKey(contact)) return false;
		_providers.put(contact, provider);
		return true;
	}
	
	public void update(boolean notifyChange) {
		for(StringKeyItemsProvider<Message> curProvider : _providers.values()) {
			curProvider.update();
			if(notifyChange)
				curProvider.notifyExternalChange();
		}		
		// Listeners are notified once, after every provider has been updated, including when no
		// providers are registered.
		_eventHandler.notifyEvent(this);
	}
	
	public void clear() {
		if(_providers != null) _providers.clear();
	}
	
	/**
	 * Returns false when no provider is registered for the key. Unlike the update over all
	 * providers, it fires no event on the handler.
	 */
	public boolean update(String contact, boolean notiyChange) {
		final StringKeyItemsProvider<Message> provider = get(contact);
		if(provider != null) {
			provider.update();
			if(notiyChange)
				provider.notifyExternalChange();
			
			return true;
		}
		return false;			
	}
	
	public boolean feed(String contact, Map<String, Message> items) {
		return feed(contact, items, null);
	}
	
	/**
	 * The default provider is only fed, not stored in the map, so get for that key still returns
	 * null afterwards. With neither a registered nor a default provider, nothing is fed and false
	 * is returned.
	 */
	public boolean feed(String contact, Map<String, Message> items, StringKeyItemsProvider<Message> defaultProvider) {
		StringKeyItemsProvider<Message> provider = _providers.get(contact);
		if(provider == null) {
			if(defaultProvider == null) return false;
			provider = defaultProvider;
		}
		
		provider.feed(items);
		return true;
	}
}
