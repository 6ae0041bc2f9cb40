/*
 * Adapts the countries string-array resource for a Spinner, where each entry holds a display name
 * and a code separated by ';' (for example "Germany;DE"). The closed spinner view and every
 * dropdown row show only the name part, which getCountryName extracts. The dropdown also paints
 * the row at the spinner's current selection in a highlight colour and paints every other row
 * white. getIndexOfCountryCode maps a two-letter code back to a list position by comparing it with
 * getCountryCode of each entry.
 */
package com.belmevia.app.android.friendcaller.views.register;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import com.belmevia.app.android.friendcaller.R;

public class CountryAdapter extends ArrayAdapter<String> {
	
	/**
	 * Spinner read only in getDropDownView to find the selected row; when it is null, no row is
	 * highlighted.
	 */
	private Spinner _parent;
	
	public CountryAdapter(Context context, Spinner parent){
		 // Entries come straight from R.array.countries, so each item must follow the name;code
		 // layout that the static helpers parse.
		 super(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.countries));
		 _parent = parent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		formatCountryTextView(view, position);
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		formatCountryTextView(view, position);
		if(_parent!=null && position == _parent.getSelectedItemPosition()){
			// Rows are recycled through convertView, so the white branch below is needed to clear
			// a highlight left over from another position.
			view.setBackgroundColor(0xff99cc00);
		}
		else
			view.setBackgroundColor(Color.WHITE);

		return view;
	}
	
	private void formatCountryTextView(TextView view, int position){
	 	String data = getItem(position);
		String countryName = getCountryName(data);
		view.setText(countryName);
	}
	
	/**
	 * Codes are compared in upper case, so "de" matches an entry coded "DE"; a code that is not
	 * two characters long, or that matches no entry, falls back to the index found for "US".
	 */
	public int getIndexOfCountryCode(String countryCode){
		if (countryCode.length() == 2) {
			String upperCode = countryCode.toUpperCase(Locale.US);
			
			for(int i = 0 ; i < getCount() ; i++){
				String curCountry = getItem(i);
				String curCountryCode = getCountryCode(curCountry);
				if(curCountryCode.equals(upperCode))
					return i;
			}
			
			return getIndexOfCountryCode("US");
		} else {
			return getIndexOfCountryCode("US");
		}
	}
	
	public static String getCountryName(String countryEntry){
		// For "Germany;DE" the split gives ["Germany", "DE"], so this returns "Germany" and
		// getCountryCode returns "DE".
		String[] split = countryEntry.split(";");
		if (split.length < 1) {
			assert (false);
			return null;
		} else {
			return split[0];
		}
	}
	
	public static String getCountryCode(String countryEntry){
		String[] split = countryEntry.split(";");
		if (split.length < 2) {
			assert (false);
			return null;
		} else {
			return split[1];
		}
	}
}
