/*
 * Merges several list adapters into one ListView adapter in which each section is a header row
 * followed by its adapter's rows. Sections live in an insertion-ordered map from title to adapter.
 * The titles are also added to an ArrayAdapter that builds the header views, and a section's
 * number is its place in both. Every position-based method walks the sections in order,
 * subtracting count + 1 per section until the position falls inside one. Public methods
 * synchronize on the adapter, and header clicks reach the overridable onHeaderClick with the
 * section number.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This Adapter allows to use other Adapters as Sections in a ListView.
 * Each Section is built up of an pure ArrayAdapter (used as the header)
 * and a sub adapter.
 */
public class GroupedListAdapter extends BaseAdapter 
{
	/**
	 * View type given to header rows. getItemViewType gives 1 to every other row, and isEnabled
	 * disables rows of this type.
	 */
	public static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Maps title to adapter. LinkedHashMap keeps insertion order, which sets section order and
	 * numbering; putting an existing title again swaps its adapter without moving it.
	 */
	private final Map<String, Adapter> _sections 		= new LinkedHashMap<String, Adapter>();
	/**
	 * Holds the titles in the order added; the header view for section n is built from its item n.
	 */
	private final ArrayAdapter<String> _headers;
	
	/**
	 * Receivers of handleDataChanged. As a HashSet, it keeps the same listener only once and calls
	 * listeners in no fixed order.
	 */
	private HashSet<IDataChangedListener<Object>> _dataChangedListeners = new HashSet<IDataChangedListener<Object>>();
	
	private Context _context = null;


	public GroupedListAdapter(Context context) {
		this(context, null, null);
	}

	/**
	 * With a null headerResource the built-in header layout and title id are used, and any
	 * headerId given is ignored.
	 */
	public GroupedListAdapter(Context context, Integer headerResource, Integer headerId) {
		_context = context;
		if(headerResource == null){
			headerResource = R.layout.std_list_header;
			headerId = R.id.list_header_title;
		}
		
		_headers  = new ArrayAdapter<String>(context, headerResource, headerId);
	}

	/**
	 * headerId is handed to ArrayAdapter as its layout resource, so that layout must consist of a
	 * TextView alone.
	 */
	public GroupedListAdapter(Context context, Integer headerId) {
		_context = context;
		_headers  = new ArrayAdapter<String>(context, headerId);
	}

    public synchronized void addDataChangedListener(IDataChangedListener<Object> listener){
    	_dataChangedListeners.add(listener);
    }    

    public synchronized void removeDataChangedListener(IDataChangedListener<Object> listener){
    	_dataChangedListeners.remove(listener);
    }    
    
    /**
     * Calls each registered listener on the calling thread while the adapter lock is held.
     */
    protected synchronized void handleDataChanged(Object data){
    	for(IDataChangedListener<Object> curListener : _dataChangedListeners){
    		curListener.onDataChanged(data);
    	}
    }
    
    public synchronized Context getContext(){
    	return _context;
    }
    
	/**
	 * Each title should be added once: a repeated title replaces the map's adapter in its old slot
	 * but appends a second header entry, which puts header and section numbering out of step.
	 */
	public synchronized void addSection(String section, Adapter adapter) {
		_headers.add(section);
		_sections.put(section, adapter);
	}
	
	public synchronized void addSection(GroupedListAdapterSection section){
    	_headers.add(section.getTitle());
    	_sections.put(section.getTitle(), section.getAdapter());
	}

	/**
	 * Only swaps the adapter of an existing section. An unknown name returns false and adds
	 * nothing, and the header stays as it was.
	 */
	public synchronized boolean setSectionAdapter(String sectionName, Adapter adapter){
		if(_sections.containsKey(sectionName) == false){
			return false;
		}
		_sections.put(sectionName, adapter);
		return true;
	}

	/**
	 * Empties sections and header titles together so both stay in step.
	 */
	public synchronized void clear(){
		_sections.clear();
		_headers.clear();
	}
	
	/**
	 * Example: sections A with 2 items and B with 3 take positions 0 (header A), 1-2, 3 (header B)
	 * and 4-6. For position 4, A's size of 3 leaves 1, which is item 0 of B. A header position
	 * returns the title string, and a position past the end gives null.
	 */
	@Override
	public synchronized Object getItem(int position) 
	{
		Iterator<String> iterator = _sections.keySet().iterator();
		String curSection = null;
		Adapter curAdapter = null;
		
		while(iterator.hasNext()){
			curSection 	= iterator.next();
			curAdapter 	= _sections.get(curSection);
			
			int size = curAdapter.getCount() + 1;
			if (position == 0) return curSection;
			if (position < size) return curAdapter.getItem(position - 1);

			position -= size;
		}
		return null;
		
	}

	/**
	 * Get the full size of the adapter.
	 */
	@Override
	public synchronized int getCount() {
		// Each section adds one header row to its adapter's count, so empty sections still show a
		// header; the example above gives 3 + 4 = 7.
		int total = 0;
		
		for (Adapter adapter : _sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}
	
	/**
	 * Returns the flat position of the header of section number section: with A holding 2 items,
	 * section 1 gives 3. A number past the last section gives -1.
	 */
	public synchronized int getIndexOfHeader(int section){
		int curNum = 0;
		if(section > _sections.size() - 1){
			return -1;
		}

		int ret = 0;
		for (Adapter adapter : _sections.values()) {
			if(curNum == section){
				break;
			}
			ret += adapter.getCount() + 1;
			curNum++;
		}
		return ret;
	}

	@Override
	public synchronized int getViewTypeCount() {
		// Type 0 is reserved for headers, type 1 is the rows of every section. The list view reads
		// this count only when the adapter is set, so it must not grow with the sections; getView
		// hands no convertView on, so the sections' own types need no room.
		return 2;
	}
	
	/**
	 * Positions past the end give -1.
	 */
	@Override
	public synchronized int getItemViewType(int position) 
	{
		// Rows are type 1 in whichever section they are.
		int type = 1;
		for (Object section : _sections.keySet()) {
			Adapter adapter = _sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			
			if (position < size)
				return type;

			position -= size;
		}
		return -1;
	}
	
	public synchronized boolean areAllItemsSelectable(){
		return false;
	}

	@Override
	public synchronized boolean areAllItemsEnabled(){
		return false;
	}
	
	/**
	 * Header rows are disabled, so the list treats only section rows as selectable and clickable.
	 */
	@Override
	public synchronized boolean isEnabled(int position){
	    return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}


	/**
	 * Returns the header adapter itself; changing it directly lets it drift from the section map.
	 */
	public synchronized ArrayAdapter<String> getHeaders(){
		return _headers;
	}
	
	/**
	 * Returns the map itself; sections put here get no header entry.
	 */
	public synchronized Map<String, Adapter> getSections(){
		return _sections;
	}
	
	/**
	 * getView builds a new header view each time, so each one gets its own listener bound to its
	 * section number.
	 */
	private synchronized void initHeaderClickListener(View header, int sectionnum){
		header.setOnClickListener(new OnHeaderClickListener(sectionnum));
	}
	
	/**
	 * Called on a header click with the section number; does nothing here.
	 */
	protected synchronized void onHeaderClick(int sectionNum){
		//to be overridden
	}
    private class OnHeaderClickListener implements View.OnClickListener{
    	private int _sectionNum;
    	
    	public OnHeaderClickListener(int sectionNum){
    		_sectionNum = sectionNum;
    	}
        @Override
        public void onClick(View v) {

        	onHeaderClick(_sectionNum);
        }
    }
    
	/**
	 * Gives the section number of a row, or -1 for a header or a position past the end; in the
	 * example above, position 5 gives 1.
	 */
	public synchronized int getSectionNumOfItem(int position){
		int ret = 0;
		for (Object section : _sections.keySet()) {
			Adapter adapter = _sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) return -1;
			if (position < size) return ret;

			position -= size;
			ret++;
		}
		return -1;
	}

	/**
	 * Reads the title at that place in the map's insertion order; a number past the last section
	 * gives null.
	 */
	public synchronized String getSectionNameOfSection(int sectionNum){
		if(sectionNum > _sections.size() - 1){
			return null;
		}
		
		int curSectionNum = 0;
		for (String section : _sections.keySet()) {
			if(curSectionNum == sectionNum){
				return section;
			}
			curSectionNum++;
		}
		assert false;
		return null;
	}
	
	/**
	 * Overridable. The header for section n is item n of _headers.
	 */
	protected synchronized View getHeaderView(int section, View convertView, ViewGroup parent){
		return _headers.getView(section, convertView, parent);
	}
	
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : _sections.keySet()) {
			Adapter adapter = _sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0){
				// No convertView is passed on, so each header is built anew and then gets its
				// click listener.
				convertView = getHeaderView(sectionnum, null, parent); 
				initHeaderClickListener(convertView, sectionnum);
				return convertView;
			}
			if (position < size){
				View ret = null;
				// An exception from a section adapter is printed and the row shows an empty view.
				try{
					// The section adapter gets position - 1 because the header takes the section's
					// first slot. Its views are also built without a recycled view.
					ret = adapter.getView(position - 1, null, parent);
				}
				catch(Exception ex){
					ex.printStackTrace();
					ret = new View(_context);
				}
				return ret;
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}
	
	/**
	 * Same walk as getItemViewType; positions past the end are not headers.
	 */
	public synchronized boolean isHeader(int position){
		for (Object section : _sections.keySet()) {
			Adapter adapter = _sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0){
				return true;
			}
			if (position < size){
				return false;
			}

			// otherwise jump into next section
			position -= size;
		}
		return false;
	}
	/**
	 * The id is the flat position, so it shifts when earlier sections grow or shrink.
	 */
	@Override
	public synchronized long getItemId(int position) {
		return position;
	}
}
