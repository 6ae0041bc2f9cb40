/*
 * Process-wide singleton that holds a media URI, a thumbnail URI and a media text per message
 * event id, in a synchronized map. Writers either put a whole MediaStruct or set one field through
 * ensureExistence, which creates the entry on first use. fillMessage copies cached values onto a
 * Message whose own fields are empty. The getters read single fields and return null for unknown
 * keys.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageMediaCache {
	private static final long serialVersionUID = 4432778011502972149L;
	private static MessageMediaCache __instance = new MessageMediaCache();
	public static MessageMediaCache instance(){ return __instance;}
	private final Map<String, MediaStruct> _data = Collections.synchronizedMap(new HashMap<String, MediaStruct>());
	
	private MessageMediaCache(){}
	
	public void clear(){
		_data.clear();
	}
	
	public int size(){
		return _data.size();
	}

	public MediaStruct remove(String key){
		return _data.remove(key);
	}
	
	public void putMedia(String key, String media){
		MediaStruct entry = ensureExistence(key);
		entry.media = media;
	}

	public void putThumb(String key, String thumb){
		MediaStruct entry = ensureExistence(key);
		entry.thumb = thumb;
	}
	
	public void putText(String key, String text){
		MediaStruct entry = ensureExistence(key);
		entry.text = text;		
	}
	
	public void put(String key, MediaStruct entry){
		_data.put(key, entry);
	}
	
	/**
	 * Only null or empty fields of the message are overwritten, so values already on the message
	 * win over the cache. The result is true when at least one field was empty, even if the cached
	 * value written into it is null too. A null message, a null event id or a missing entry gives
	 * false.
	 */
	public boolean fillMessage(Message message){
		if(message == null || message.getEventId() == null) return false;
		MediaStruct entry = _data.get(message.getEventId());
		if(entry != null){
			boolean changed = false;
			if(StringExtra.isNullOrEmpty(message.getMediaUri())){
				changed = true;
				message.setMediaUri(entry.media);
			}
			if(StringExtra.isNullOrEmpty(message.getMediaThumbUri())) {
				changed = true;
				message.setMediaThumbUri(entry.thumb);
			}
			if(StringExtra.isNullOrEmpty(message.getMediaText())) {
				changed = true;
				message.setMediaText(entry.text);
			}
			return changed;
		}
		return false;
	}
	
	public String getMedia(String key) {
		MediaStruct entry = _data.get(key);
		return entry != null ? entry.media : null;
	}
	
	public String getThumb(String key) {
		MediaStruct entry = _data.get(key);
		return entry != null ? entry.thumb : null;
	}
	
	public String getText(String key){
		MediaStruct entry = _data.get(key);
		return entry != null ? entry.text : null;
	}
	
	/**
	 * The get and the put run under the map's own lock, so two threads setting different fields of
	 * a new key end up sharing one entry instead of one replacing the other.
	 */
	private MediaStruct ensureExistence(String key){
		synchronized(_data){
			MediaStruct entry = _data.get(key);
			if(entry == null){
				entry = new MediaStruct();
				_data.put(key, entry);
			}
			return entry;
		}
	}

	/**
	 * Fields are public and mutable. putMedia, putThumb and putText change the instance held in
	 * the map in place rather than replacing it.
	 */
	public static class MediaStruct {
		public String media;
		public String thumb;
		public String text;
		
		public MediaStruct(){}
		public MediaStruct(String media, String thumb, String text){
			this.media = media;
			this.thumb = thumb;
			this.text = text;
		}
		
		@Override
		public String toString() {
			return String.format("media: %s; thumb: %s; text: %s", media, thumb, text);
		}
	}
}
