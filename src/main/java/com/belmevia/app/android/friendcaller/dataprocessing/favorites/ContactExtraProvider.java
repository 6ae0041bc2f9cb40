/*
 * In-memory store of extra per-user contact data, a favorite flag and a modification time, kept in
 * one shared instance. init copies rows from a database cursor into the store reached through
 * Providers.getContactExtraProvider(), creating entries as needed, then notifies once. Instance
 * methods are synchronized on top of the synchronized map, so read-modify-write steps such as
 * toggleFavorite run as one unit.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.favorites;

import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactExtraTable;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactExtraProvider {
	
	// SINGLETON
	
	private static ContactExtraProvider __instance = new ContactExtraProvider();
	public static ContactExtraProvider instance() {
		return __instance;
	}
	
	
	// MEMBERS
	
	private final Map<String, Data> _data = Collections.synchronizedMap(new HashMap<String, Data>());
	
	//  INNER CLASSES
	
	public static class Data {
		public boolean isFavorite;
		public long modTime;
		
		public Data(){}
		
		public Data(boolean isFavorite, long modTime) {
			this.isFavorite = isFavorite;
			this.modTime = modTime;
		}
	}
	
	// STATIC
	
	public static synchronized void init(Cursor c) {
		Ln.d("fc_db", "FavoriteProvider.init()");
		
		if(c != null) {
			final int IDX_USERID = c.getColumnIndex(ContactExtraTable.Column.UserId.getName()); 
			final int IDX_FAVORITE = c.getColumnIndex(ContactExtraTable.Column.Favorite.getName()); 
			final int IDX_MODTIME = c.getColumnIndex(ContactExtraTable.Column.ModTime.getName()); 
			
			
			Ln.d("fc_db", "FavoriteProvider.init() - size: %d", c.getCount());
			// Rewinding to -1 makes moveToNext start at the first row even if the cursor has been
			// moved before. An empty cursor skips the loop but still triggers the notification.
			c.moveToPosition(-1);
			while(c.moveToNext()) {
				String userId = c.getString(IDX_USERID);
				int value = c.getInt(IDX_FAVORITE);
				// Any non-zero column value counts as favorite: 1 or 2 give true, 0 gives false.
				boolean isFavorite = value == 0 ? false : true;
				long modTime = c.getLong(IDX_MODTIME);
				
				Ln.d("fc_db", "FavoriteProvider.init() - %s / %b / %d", userId, isFavorite, modTime);
				
				Data data = Providers.getContactExtraProvider().get(userId, true);
				data.isFavorite = isFavorite;
				data.modTime = modTime;
			}
			Providers.getContactExtraProvider().notifyExternalChange();
		}
				
	}	
	
	//  IMPLEMENTATION
	
	public synchronized boolean toggleFavorite(String userId, boolean notify) {
		boolean result = false;
		if(!StringExtra.isNullOrEmpty(userId)) {
			// The entry is created before setFavorite because setFavorite changes existing entries
			// only; without it, toggling an unknown user would change nothing. The result is true
			// only when the user becomes a favorite: false to true returns true, true to false
			// returns false.
			boolean curValue = isFavorite(userId);
			get(userId, true);
			setFavorite(userId, !curValue, notify);
			if(!curValue) {
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Null or empty ids are ignored. A null data removes the user's entry; otherwise the given
	 * object replaces any existing entry.
	 */
	public synchronized void setData(String userId, Data data, boolean notify) {
		if(!StringExtra.isNullOrEmpty(userId)) {
			if(data == null) {
				_data.remove(userId);
			}
			else {
				_data.put(userId, data);
			}
		}
		
	}
	
	/**
	 * An unknown id always gets a fresh Data (isFavorite false, modTime 0), which is stored and
	 * returned whatever createIfNotExisting is.
	 */
	public synchronized Data get(String userId, boolean createIfNotExisting) {
		Data data = _data.get(userId);
		if(data == null) {
			data = new Data();
			_data.put(userId, data);			
		}
		return data;
	}
	
	public synchronized void setFavorite(String userId, boolean value, boolean notify) {
		if(!StringExtra.isNullOrEmpty(userId)) {
			Data data = _data.get(userId);
			if(data != null) {
				data.isFavorite = value;				
			}
			
			if(notify) {
				notifyExternalChange();			
			}
		}
		
	}
	public synchronized void notifyExternalChange() {
		
	}	
	
	/**
	 * A null or unknown id reads as not favorite, and this lookup never creates an entry.
	 */
	public synchronized boolean isFavorite(String userId) {
		boolean result = false;
		if(userId != null) {
			Data data = _data.get(userId);
			if(data != null) {
				result = data.isFavorite;
			}
		}
		return result;
	}
	
}
