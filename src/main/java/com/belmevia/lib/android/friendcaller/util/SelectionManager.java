/*
 * Keeps named selections of string items, each a set stored under an arbitrary key, with one
 * Observable per key that passes the key to its observers when that selection changes. Observables
 * are created lazily per key and kept in the singleton's map, so observers can register before a
 * selection exists and stay registered after clear. The add, remove, toggle and replace methods
 * notify, while both clear methods change data silently.
 */
package com.belmevia.lib.android.friendcaller.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SelectionManager {
	public static final String KEY_FRIEDNS = "friends";
	public static final String KEY_CONTACTS = "contacts";
	public static final String KEY_FACEBOOK_INVITE = "facebook_invite";
	public static final String KEY_LOCAL_INVITE = "localinvite";
	public static final String KEY_ACTIVE_FRIEND = "active_friend";
			
	private static SelectionManager __instance = new SelectionManager();
	/**
	 * One observable per key; this class never removes entries.
	 */
	private final Map<Object, SelectionObserver> _observableMap = Collections.synchronizedMap(new HashMap<Object, SelectionObserver>());
	
	private final Map<Object, Set<String>> _data = new HashMap<Object, Set<String>>();
	
	private SelectionManager(){
		
	}

	public static SelectionManager instance() {
		return __instance;
	}
	
	public void clear(){
		_data.clear();
	}
	
	public void clear(final Object selectionKey){
		_data.remove(selectionKey);
	}
	
	public void addObserver(final Object selectionKey, final Observer observer){
		getObservableInstance(selectionKey).addObserver(observer);
	}
	
	public void deleteObserver(final Object selectionKey, final Observer observer){
		getObservableInstance(selectionKey).deleteObserver(observer);
	}
	
	public void deleteObservers(final Object selectionKey){
		getObservableInstance(selectionKey).deleteObservers();
	}
	
	/**
	 * Notifies even when the item was already present; a null item changes nothing and notifies no
	 * one.
	 */
	public void addToSelection(final Object selectionKey, final String item){
		if(item != null){
			Set<String> selection = _data.get(selectionKey);
			if(selection == null)
				selection = createSelection(selectionKey);
			
			selection.add(item);
			getObservableInstance(selectionKey).setChangedAndNotify();
		}
	}
	
	private SelectionObserver getObservableInstance(final Object selectionKey) {
		SelectionObserver observable = _observableMap.get(selectionKey) ;
		if(observable == null){
			observable = new SelectionObserver(selectionKey);
			_observableMap.put(selectionKey, observable);
		}
		return observable;
	}
	
	/**
	 * Clearing drops the set, and the collection overload then recreates it. Observers hear twice
	 * for a non-null collection, once from the add and once here. For a null collection they hear
	 * once, and the key is left with no selection.
	 */
	public void replace(final Object selectionKey, final Collection<String> items){
		clear(selectionKey);
		addToSelection(selectionKey, items);
		getObservableInstance(selectionKey).setChangedAndNotify();
	}
	
	/**
	 * Creates the set even for an empty collection, so getSelection then returns an empty set
	 * rather than null.
	 */
	public void addToSelection(final Object selectionKey, final Collection<String> items){
		if(items != null){
			Set<String> selection = _data.get(selectionKey) ;
			if(selection == null){
				selection = createSelection(selectionKey);
			}
			selection.addAll(items);
			getObservableInstance(selectionKey).setChangedAndNotify();
		}
	}	
	
	/**
	 * Also makes sure the key's observable exists.
	 */
	private Set<String> createSelection(final Object selectionKey) {
		final Set<String> selection = new HashSet<String>();
		_data.put(selectionKey, selection);
		getObservableInstance(selectionKey);
		return selection;
	}
	
	public boolean removeFromSelection(final Object selectionKey, final String item){
		boolean result = false;
		if(item != null){
			final Set<String> selection = _data.get(selectionKey);
			if(selection != null){
				result = selection.remove(item);
				// Notifies only when an item was actually removed.
				if(result)
					getObservableInstance(selectionKey).setChangedAndNotify();
			}
		}
		return result;
	}
	
	/**
	 * Returns whether the item is selected afterwards. With no set, or the item absent, it is
	 * added and true is returned; if present, it is removed and false is returned. A null item
	 * returns false with no change.
	 */
	public boolean toogleSelection(final Object selectionKey, final String item){
		boolean add = false;
		if(item != null){
			final Set<String> selection = _data.get(selectionKey);
			if(selection == null){
				addToSelection(selectionKey, item);
				add = true;
			}
			else if(selection.contains(item)){
				selection.remove(item);
				getObservableInstance(selectionKey).setChangedAndNotify();
			}
			else {
				selection.add(item);
				getObservableInstance(selectionKey).setChangedAndNotify();
				add = true;
			}
		}
		return add;
	}
	
	/**
	 * Zero when the key has no set, either never created or cleared.
	 */
	public int getSelectionCount(final String selectionKey){
		Set<String> selection = getSelection(selectionKey);
		return selection != null ? selection.size() : 0;
	}
	
	/**
	 * Returns the stored set itself, so changes made through it reach no observers; null when
	 * absent.
	 */
	public Set<String> getSelection(final String selectionKey){
		return _data.get(selectionKey);
	}
	
	public boolean isSelected(final Object selectionKey, final String item){
		final Set<String> selection = _data.get(selectionKey);
		return selection == null ? false : selection.contains(item);
	}
	
	private static class SelectionObserver extends Observable {

		private final Object _key;
		public SelectionObserver(final Object key){
			_key = key;
		}
		
		/**
		 * setChanged comes first because Observable.notifyObservers does nothing unless the
		 * changed flag is set, and it clears the flag afterwards.
		 */
		public void setChangedAndNotify(){
			setChanged();
			notifyObservers(_key);
		}
	}
	
}
