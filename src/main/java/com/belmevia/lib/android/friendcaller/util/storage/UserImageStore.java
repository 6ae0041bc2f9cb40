/*
 * Loads and saves contact profile images as JPEG files in the media directory, addressed by a
 * rich-message key that must resolve to the UserImage type. The contact's modTime is compared with
 * the modTime recorded by the contact-extra provider to decide whether the stored image is stale.
 * store writes the file only when it is stale or missing, then records the new modTime in both the
 * content provider and the provider's record. One shared instance is used.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactExtraTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.favorites.ContactExtraProvider;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileOutputStream;

public class UserImageStore {
	
	private static UserImageStore __instance = new UserImageStore();

	public static UserImageStore instance(){
		return __instance;
	}

	
	/**
	 * Returns the decoded image, or null when the key or contact is unusable, the file is absent
	 * or decoding fails. When isDirty is given, it is set to whether the contact's modTime differs
	 * from the recorded one, even if no file exists.
	 */
	public Bitmap get(String key, ContactData contact, Out<Boolean> isDirty){
		Bitmap result = null;
		
		try{
			RichMessageType mt = RichMessageType.create(key);
			if(mt == null){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.get() - Unable to resolve key: %s", key);
				return null;
			}
			
			if(mt != RichMessageType.UserImage){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.get() - file is not a userimage: key: %s", key);
				return null;
			}
			
			if(contact == null){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.get() - contact is null");
				return null;
			}
			
			final boolean updateNeeded = isUpdateNeeded(contact);
			if(isDirty != null){
				isDirty.value = updateNeeded;
			}
			
			// The rich-message key is reduced to the part that names the file on disk.
			key = RichMessageExtra.extractKey(key);
			String filePath = MediaExtra.getMediaPath(DownloadType.UserImage, key);
			boolean _fileExists = (new File(filePath)).exists();
			Ln.d("fc_tmp", "UserImageStore.get() - file: key: %s / %b", filePath, _fileExists);
			
			if(_fileExists){
					result = BitmapFactory.decodeFile(filePath);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns false only for an unusable key or contact. Past those checks it returns true,
	 * including when an exception is caught and printed.
	 */
	public synchronized boolean store(String key, Bitmap image, ContactData contact){
		try{
			RichMessageType mt = RichMessageType.create(key);
			if(mt == null){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.store() - Unable to resolve key: %s", key);
				return false;
			}
			
			if(mt != RichMessageType.UserImage){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.store() - file is not a userimage: key: %s", key);
				return false;
			}
			
			// A modTime of zero or less cannot be compared with the recorded one, so such contacts
			// are refused.
			if(contact == null || contact.modTime <= 0){
				Ln.d("fc_tmp", "* * * Warning: UserImageStore.store() - contact is invalid: %s / %d", contact, contact != null ? contact.modTime : -1L );
				return false;
			}
			
			key = RichMessageExtra.extractKey(key);
			String filePath = MediaExtra.getMediaPath(DownloadType.UserImage, key);
			final boolean _fileExists = (new File(filePath)).exists();
			
			Ln.d("fc_tmp", "UserImageStore.store() -  %s - %s / %s - %b", contact.userid, key, filePath, _fileExists);

			// The file is rewritten when the recorded modTime differs or the file is missing.
			if(!isUpdateNeeded(contact) && _fileExists){
				Ln.d("fc_tmp", "UserImageStore.store() -  image is uptodate -> do nothing.");
				return true;
			}

			FileOutputStream stream = new FileOutputStream(filePath);
			try{
				image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			}
			finally{
				// The stream is closed even if compression throws; in that case the exception
				// skips updateDB.
				stream.close();
			}
			
			updateDB(contact);
			
			Ln.d("fc_tmp", "UserImageStore.store() - done");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * False for a null contact or a modTime of zero or less. Otherwise the contact's modTime is
	 * compared with the provider's record, so 1200 against 1100 means stale.
	 */
	private boolean isUpdateNeeded(ContactData contact)
	{
		boolean result = false;
		if(contact != null && contact.modTime > 0){
			ContactExtraProvider.Data extra = Providers.getContactExtraProvider().get(contact.userid, true);
			result = contact.modTime != extra.modTime;
			Ln.d("fc_tmp", "UserImageStore.isUpdateNeeded() -  %s - %d / %d - %b", contact.userid, contact.modTime, extra.modTime, result);
		}
		
		return result;
	}
	
	/**
	 * Writes a row of userid and modTime through the content provider, then sets the same modTime
	 * on the record the contact-extra provider returns, which isUpdateNeeded reads.
	 */
	private void updateDB(ContactData contact){
		Ln.d("fc_tmp", "UserImageStore.updateDB() - contact: %s", contact.userid);
		final ContentValues initialValues = new ContentValues();
		
		initialValues.put(ContactExtraTable.Column.UserId.getName(), contact.userid);
		initialValues.put(ContactExtraTable.Column.ModTime.getName(), contact.modTime);
		
		ContactExtraContentProvider.insert(FriendCallerApp.getAppContext(), initialValues, false);
		Providers.getContactExtraProvider().get(contact.userid, true).modTime = contact.modTime;
		
	}

}
