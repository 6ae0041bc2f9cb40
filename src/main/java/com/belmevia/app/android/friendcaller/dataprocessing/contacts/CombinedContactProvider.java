/*
 * Merges contacts from several ContactProvider sources into one keyed view. The merged map is
 * cached, sorted by key, until a source is added or removed. Every public method is synchronized
 * on the instance, so changing the set of sources cannot interleave with a merge or a lookup.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * CombinedContactProvider combines contents from a set of other ContactProvider.
 */
public class CombinedContactProvider extends StringKeyItemsProvider<Contact> {
	/**
	 * Being a HashSet, the sources have no defined order, and adding the same provider twice keeps
	 * only one entry.
	 */
	private Set<ContactProvider> _subProviders = new HashSet<ContactProvider>();

	private TreeMap<String, Contact> _lastSortedResult = new TreeMap<String, Contact>();
	/**
	 * Starts false, so getItems returns the empty cache until a source is added. Only
	 * addSubProvider and removeSubProvider set it, so changes inside a source's own contents do
	 * not rebuild the cache.
	 */
	private boolean _areSortedItemsDirty = false;

	synchronized public void addSubProvider(ContactProvider subProvider){
		_subProviders.add(subProvider);
		_areSortedItemsDirty = true;
	}

	synchronized public void removeSubProvider(ContactProvider subProvider){
		_subProviders.remove(subProvider);
		_areSortedItemsDirty = true;
	}

	@Override
	synchronized public Contact getItem(String key){
		Contact foundContact = null;
		// Returns the first non-null match, or null when no source has the key. If several sources
		// share a key, set iteration order decides which one wins.
		for(final ContactProvider cur: _subProviders){
			foundContact = cur.getItem(key);
			if(foundContact != null){
				break;
			}
		}
		return foundContact;
	}

	@Override
	synchronized public Map<String, Contact> getItems() {
		if(_areSortedItemsDirty){
			final Map<String, Contact> ret = new HashMap<String, Contact>();
			for(final ContactProvider curProvider: _subProviders){
				// For a key present in more than one source, whichever source the set iterates
				// later overwrites the earlier value.
				for(final Map.Entry<String, Contact> curEntry : curProvider.getItems().entrySet()){
					ret.put(curEntry.getKey(), curEntry.getValue());
				}			
			}
			// The TreeMap orders entries by the natural order of the key strings. For example,
			// keys "b" and "a" iterate as "a", "b".
			_lastSortedResult = new TreeMap<String, Contact>(ret);
			_areSortedItemsDirty = false;
			// The cached map itself is returned, so callers share one instance until the next
			// rebuild.
			return _lastSortedResult;
		}
		else{
			return _lastSortedResult;
		}
	}

	@Override
	synchronized public Collection<Contact> getSortedItems(Comparator<Contact> comparator) {
		// Overridden so the base sort runs while holding this instance's lock.
		return super.getSortedItems(comparator);
	}
}
