/*
 * Parses a vCard URL into key, taken from the URI host, and name, taken from the "name" query
 * parameter. It can optionally hand back the parsed Uri through an Out holder.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;

public class VcardStruct{

	// -------------------------------------------------------------------------
	// MEMBERS
	// -------------------------------------------------------------------------
	public String key;
	public String name;
	
	
	/**
	 * Returns null for a null url or on any exception. The Out holder is filled before the fields
	 * are read, so it can hold a Uri even when the result is null.
	 */
	public static VcardStruct create(String url, Out<Uri> result){
		VcardStruct item = null;
		
		if(url == null)
			return null;
		
		try{
			Uri uri  = Uri.parse(url);
			if(result != null)
				result.value = uri;

			if(uri == null)
				return null;
			else{
				item = new VcardStruct();
				item.name = uri.getQueryParameter("name");
				item.key = uri.getHost();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			item = null;
		}
		
		return item;
	}

}
