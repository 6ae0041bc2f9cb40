/*
 * Untitled dialog listing a country's areas with a search box. The constructor builds the window
 * and loads the sorted areas through a LongBlockingTask, whose success runnable posts an indexed
 * adapter onto the list. Typing scrolls to the first area whose name starts with the search text.
 * Tapping an area stores it and dismisses the dialog, after which callers read getSelection.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.BaseIndexerAdapter;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Area;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class DialogAreaSelection extends Dialog {

	private ListView _list;

	private EditText _editSearch;
	
	private BaseIndexerAdapter<Area> _adapter;
	
	private Handler _handler = new Handler();
	
	private Area _selection;
	
	/**
	 * Filled by the loading task and read by the success runnable to build the adapter.
	 */
	private Area[] _areas = null;

	private Country _country;
	
	public DialogAreaSelection(Context context, Country country) {
		super(context);
		_country = country;

		// Window features and content are set here, not in onCreate, so the list and search views
		// exist as soon as the constructor returns.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_area_selection);
        getWindow().setBackgroundDrawableResource(R.color.transparent10);
        
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, keeping the list visible
        // above it while searching.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initChildren();
    }

	private void fillList()
	{
		LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {
			
			@Override
			public boolean run() {
				_areas = _country.getSortedAreas();
						
				return true;
			}
		});
		task.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				// The adapter is posted to _handler rather than set directly, so setAdapter runs
				// on the handler's looper.
				_adapter = new BaseIndexerAdapter<Area>(getContext(), android.R.layout.simple_list_item_1, _areas);
				_handler.post(new SetListAdapter(_adapter));
				
			}
		});
		task.run();
	}
	
	private void initChildren() {
		_list = (ListView) findViewById(R.id.view_area_selection_list);
		_list.setFastScrollEnabled(true);
		_editSearch = (EditText)findViewById(R.id.view_area_selection_edit_search);
		fillList();
		initActionListeners();
	}

	private void initActionListeners() {
		_list.setOnItemClickListener(new OnItemClickedListener());
		_editSearch.addTextChangedListener(new OnSearchChangedListener());
	}	
	
	/**
	 * Null until an item is tapped, so a dialog closed any other way reports no selection.
	 */
	public Area getSelection(){
		return _selection;
	}
	
	private class OnItemClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			// Taps before the adapter exists select nothing and leave the dialog open.
			if(_adapter == null){
				assert(false);
			}else{
				_selection = _adapter.getItem(position);
				dismiss();
			}
		}
	};
		
	private class SetListAdapter implements Runnable{
		private ListAdapter _adapter;
		public SetListAdapter(ListAdapter adapter){
			_adapter = adapter;
		}
		@Override
		public void run() {
			_list.setAdapter(_adapter);
			
		}
		
	}
	
	

	private class OnSearchChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			handleSearchChanged();
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}

	/**
	 * Does nothing until the adapter is set. The match is a case-insensitive prefix test that
	 * skips null areas and empty names; e.g. text "BE" over Aachen, Berlin, Bern selects index 1
	 * and stops. An empty search text matches the first area that has a name.
	 */
	private synchronized void handleSearchChanged() {
		if( _adapter != null ){
			Area[] curAreas = _adapter.getElements();
			String curText = null;

			if( curAreas != null ){
				Area curArea = null;
				curText = _editSearch.getText().toString();
				for(int cnt = 0; cnt < curAreas.length; cnt++){
					curArea = curAreas[cnt];
					curText = curArea != null ? curArea.getName() : null;
					if(curArea != null && StringExtra.isNullOrEmpty(curText) == false){
						//Select the first area whose name begins with the search text
						if(curArea.getName().toLowerCase().startsWith(_editSearch.getText().toString().toLowerCase())){
							_list.setSelection(cnt);
							return;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_list.requestFocus();
	}

	
}
