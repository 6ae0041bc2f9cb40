/*
 * ArrayAdapter that supplies fast-scroll sections keyed by each element's first toString
 * character. The constructor maps each first character to the earliest index holding it, and the
 * map's sorted keys become the section array. getPositionForSection looks a section's letter back
 * up in that map.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.TreeMap;

public class BaseIndexerAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {

	/**
	 * TreeMap keeps the keys in String order, so the sections come out sorted and case-sensitive.
	 */
	private TreeMap<String, Integer>	_alphaIndexer;
	private T[]							_elements;
	private String[]					_sections;
	
	
	public BaseIndexerAdapter(Context context, int textViewResourceId, T[] elements) {
		super(context, textViewResourceId, elements);

		if (elements == null) {
			throw new IllegalArgumentException();
		}
		
		_elements									= elements;
		
		// Walk backwards so each first letter ends up mapped to its earliest position.
		_alphaIndexer							= new TreeMap<String, Integer>();
		int size								= elements.length;
		// For example, ["Bob","Anna","Ben"] maps B to 2, then A to 1, then B to 0, giving sections
		// [A, B] at positions 1 and 0.
		for (int i = size - 1; i >= 0; i--) {
			T element							= elements[i];
			_alphaIndexer.put(element.toString().substring(0, 1), i);
		}
		_sections								= new String[_alphaIndexer.size()];
		_alphaIndexer.keySet().toArray(_sections);
 	}
	
	/**
	 * Linear search using equals that returns -1 for a null item or when nothing matches.
	 */
	public int getIndexOfItem(final T item) {
		if (item != null) {
			for (int i = 0; i < _elements.length; ++i) {
				T curElement							= _elements[i];
				if (curElement != null && curElement.equals(item)) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}
	
	public T[] getElements() {
		return _elements;
	}
	
	@Override
	public int getPositionForSection(int section) {
		String letter							= _sections[section];
		return _alphaIndexer.get(letter);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		return _sections;
	}
}
