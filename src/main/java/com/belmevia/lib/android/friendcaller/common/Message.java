/*
 * Chat or call event with a status code, text content and optional rich-media fields. It is read
 * from an event cursor, which may include media-cache columns, or built in code, and
 * toContentValues writes it back. The content also encodes rich media: getMediaTypeAndKey splits
 * it at "://" into type and key, and getRichMediaKey takes the text after ":\r\n".
 * getRichMessageType and getAwsBucket build on these splits. Multi-part ids have the form
 * master#part, and getMasterId and createMasterMessage derive the master from them.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MediaCacheTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class Message extends Event<MessageEventType> implements ILocalMedia{

	/**
	 * Values stored in the event status column; no code uses 1.
	 */
	public static final int STATUS_PENDING 			= -1;
	public static final int STATUS_NONE 			= 0;
	public static final int STATUS_OK 				= 2;
	public static final int STATUS_ERROR 			= 3;
	public static final int STATUS_READ 			= 4;
	public static final int STATUS_PAYMENT_REQUIRED = 5;

	private int 	_status = STATUS_NONE;
	private String	_content;
	
	private String  _richMediaKey;
	private String  _richMedia;
	private String  _richMediaThumb;
	private String  _richMediaText;

	public Message(Cursor c){
		super(c);
		
		if(c != null && !c.isClosed()) {
			_status = c.getInt(BaseEventTable.Column.Status.getIdx(true));
			_content =  c.getString(BaseEventTable.Column.Description.getIdx(true));
			
			// getColumnIndex returns -1 when the cursor has no media-cache columns, which leaves
			// the three media fields null. Only the media column is checked; the thumb and text
			// columns are assumed present alongside it.
			int iMedia = c.getColumnIndex(MediaCacheTable.Column.Media.getName());
			int iMediaThumb = c.getColumnIndex(MediaCacheTable.Column.MediaThumb.getName());
			int iMediaText = c.getColumnIndex(MediaCacheTable.Column.MediaText.getName());
			
			if(iMedia >=0){
				_richMedia = c.getString(iMedia);
				_richMediaThumb = c.getString(iMediaThumb);
				_richMediaText = c.getString(iMediaText);
			}
		}else{
			Ln.e("fc_error", "* * * Error: Message(Cursor) - Cursor is alreay closed (or null)! - %s", c);
		}
	}

	public Message(String messageId, MessageEventType type, String userid,
			long timestamp, String content) {
		super(messageId, userid, timestamp);
		// A null type maps to None, so every message built here has a type.
		if (type != null) {
			setEventType(type);
		} else {
			setEventType(MessageEventType.None);
		}
		_content = content;
	}
	
	/**
	 * Any exception thrown by the constructor is caught and turned into a null result instead of
	 * propagating.
	 */
	public static Message create(Cursor c) {
		Message ret = null;
		try {
			ret = new Message(c);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public Message(){
		// Creates an empty message: no ids or content, type None and timestamp 0.
		this(null, MessageEventType.None, null, 0, null);
	}
	
	
	@Override
	public MessageEventType createEventType(String type){
		// Unknown or empty type names give null, which is logged.
		MessageEventType ret = MessageEventType.create(type);
		if(ret == null){
			Ln.e("fc_tmp", "-------- ------------ ------------ --------- Unable to create event: %s", type);
		}
		return ret;
		
	}
	
	@Override
	public String getMediaUri() {
		return _richMedia;
	}
	
	public void setMediaUri(String path) {
		_richMedia = path;
	}
	
	@Override
	public String getMediaThumbUri() {
		return _richMediaThumb;
	}
	
	public void setMediaThumbUri(String path) {
		_richMediaThumb = path;
	}
	
	@Override
	public String getMediaText() {
		return _richMediaText;
	}

	public void setMediaText(String text) {
		_richMediaText = text;
	}
	
	public void setContent(String content){
		_content = content;
	}
	
	public void appendContent(String content){
		// When the content is null, the first piece replaces it; concatenating would produce text
		// starting with "null".
		if(_content == null){
			_content = content;
		}else{
			_content = _content + content;
		}
	}
	
	public String getRichMediaKey(){
		// The key is worked out once from the content and then cached. Later setContent or
		// appendContent calls do not reset it.
		String ret = null;
		if(_richMediaKey != null)
			ret = _richMediaKey;
		else{
			if(_content == null){
				ret = null;
			}else{
				final String identifier =":\r\n";
				int pos = _content.indexOf(identifier);
				if(pos < 0){
					ret = _richMediaKey = _content;
				}else{
					_richMediaKey = _content.substring(pos + identifier.length());
					ret = _richMediaKey;
				}
			}
		}
		return ret;
	}
	
	public String getContent(){
		return _content;
	}
	
	public void setStatus(int status){
		_status = status;
	}
	
	public int getStatus(){
		return _status;
	}

	public RichMessageType getRichMessageType() {
		RichMessageType ret = null;
		if(_content != null){
			// A vCard is detected when its prefix appears anywhere in the content, and this check
			// comes first. Otherwise the type name plus "://" is looked up, and content without
			// "://" gives null.
			if(_content.contains(RichMessageType.VCard.getPrefix())){
				ret = RichMessageType.VCard;
			}else{
				StringPair pair = getMediaTypeAndKey();
				if(pair.first() !=null){
					ret = RichMessageType.create(pair.first() + "://");
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public String getMediaId(){
		return getEventId();
	}
	
	@Override
	public StringPair getMediaTypeAndKey(){
		String[] content = null; 
		StringPair ret = null;
		
		if(_content != null){
			content = _content.split("://", 2);
			if(content.length == 2){
				
				final String mediaType = content[0];
				int lastColonPos = mediaType.lastIndexOf(":");
				
				
				// With at least two characters after the last colon, only the trimmed text after
				// it becomes the type: "Look: img" gives "img". "text:a" has one character after
				// the colon, so the whole prefix is kept.
				if(lastColonPos >= 0 && lastColonPos < mediaType.length() - 2){
					ret = new StringPair(mediaType.substring(lastColonPos + 1).trim(), content[1]);
				}else{
					ret = new StringPair(content[0], content[1]);
				}
				
			}
		}

		// Never returns null; content without "://" gives a pair of two nulls.
		return (ret == null) ? new StringPair(null, null) : ret;
	}
	
	public  AwsBucket getAwsBucket() {
		StringPair pair = getMediaTypeAndKey();
		// getMediaTypeAndKey never returns null, so AwsBucket.create receives the type, or null
		// when the content has no "://".
		return pair != null ? AwsBucket.create(pair.first()) : null;
	}
	
	public static Message createMasterMessage(Message multiMessagePart, String masterText){
		Message ret = null;
		if(multiMessagePart != null){
			// Only an id with exactly one '#' produces a master: "m1#2" gives id "m1" and a
			// timestamp one greater than the part's. Any other id gives null.
			final String[] idSplit = multiMessagePart.getEventId().split("#");
			if(idSplit.length == 2){
				ret = new Message(idSplit[0], multiMessagePart.getEventType(), multiMessagePart.getUserid(), multiMessagePart.getTimestamp() + 1, masterText);
			}
		}
		
		return ret;
	}
	
	public static String getMasterId(String id){
		if(!StringExtra.isNullOrEmpty(id)){
			// Cuts at the first '#', so "m1#2#x" gives "m1", although createMasterMessage returns
			// null for that id.
			final int pos = id.indexOf('#');
			if(pos >= 0){
				id = id.substring(0, pos);
			}
		}
		return id;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues ret = super.toContentValues();
		final String nameStatus =  BaseEventTable.Column.Status.getName();
		final String nameContent =  BaseEventTable.Column.Description.getName();
		
		// Only status and content are added here; the media fields are not written.
		ret.put(nameStatus, getStatus());
		ret.put(nameContent, getContent());
		return ret;
	}
	
}
