/*
 * Shows each Country of an array as one TextView row, inflated from the layout resource passed in,
 * labelled with the country's text (with or without number plans) and a flag drawn to its left.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.numberplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.BaseIndexerAdapter;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.extra.DrawableExtra;

public class CountryListAdapter extends BaseIndexerAdapter<Country> {

	private LayoutInflater 	_inflator;
	private boolean 		_useNumberplans = true;
	private int _textViewResourceId;
	
	public CountryListAdapter(		
			Context context, 
			boolean useNumberplans,
			int textViewResourceId, 
			Country[] objects) {
		super(context, textViewResourceId, objects);
		this._useNumberplans = useNumberplans;
		this._textViewResourceId = textViewResourceId;
		_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		// Recycled rows are cast straight to TextView, so the layout resource must have a TextView
		// root; with false the row takes the parent's layout params without being attached, as the
		// list attaches it itself.
		if(convertView != null) 
			tv = (TextView)convertView;
		else
			tv = (TextView)_inflator.inflate(_textViewResourceId, parent, false);
		
		
		final Country entry = getItem(position);
		// A null item leaves a recycled row showing its previous country.
		if(entry != null) {
			tv.setText(entry.toString(_useNumberplans));
			DrawableExtra.addFlagLeftOfView(getContext(), tv, entry, 0);
		}
		
		return tv;
	}

}
