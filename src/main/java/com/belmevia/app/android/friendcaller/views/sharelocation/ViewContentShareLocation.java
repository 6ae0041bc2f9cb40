/*
 * Shows a chosen location's first geocoded address and a list of nearby places, and hands the
 * user's pick back to the hosting Activity as its result before closing it. setData stores a
 * LocationAndPlaces and calls synchronizeViews, which fills the address text and rebuilds the list
 * adapter; the send button and the list click handler later read that same stored data. Sending
 * returns the raw location plus the first address, while tapping a row returns a SimplePlace built
 * from the matching search result. Missing data shows a generic error toast, and most such paths
 * also close the Activity without a result.
 */
package com.belmevia.app.android.friendcaller.views.sharelocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.LocationAndPlaces;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search.Results;
import com.belmevia.lib.android.friendcaller.util.extra.LocationExtra;
import com.belmevia.lib.androidlog.Ln;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewContentShareLocation extends BaseContent {

	/**
	 * Constructors
	 */
	public ViewContentShareLocation(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * Private members
	 */
	private LocationAndPlaces _data;
	/**
	 * Views
	 */
	private TextView _textAddress;
	private ListView _listPlaces;
	private Button _buttonSend;
	private MapView _mapView;
	/**
	 * One row map per search result, in the same order, so a tapped row position indexes the
	 * result list directly.
	 */
	private List<Map<String, Object>> _placesData;

	/**
	 * Construction
	 */
	private void initChildren() {
		_textAddress = (TextView) findViewById(R.id.view_content_share_location_address);
		_listPlaces = (ListView) findViewById(R.id.view_content_share_location_places_list);
		_buttonSend = (Button) findViewById(R.id.view_content_share_location_btn_send);
		_mapView = (MapView)findViewById(R.id.view_content_share_location_mapview);
		
		initActionListeners();
	}
	
	public MapView getMapView() {
		return _mapView;
	}

	private void initActionListeners() {
		_buttonSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no data there is nothing to send, so the user is told and the screen closes
				// without setting a result.
				if(_data == null) {
					Toast.makeText(getContext(), getContext().getString(R.string.GeneralError), Toast.LENGTH_LONG).show();
					finish();
				} else {
					ViewContentShareLocation.this.generateResultAndFinish(_data.location);
				}
				
				
			}
		});
		
		_listPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					// Rejects taps past the end of the results: with 3 results, pos 3 gives 3 < 4,
					// so only a toast shows and the screen stays open.
					if(_data == null 
						|| _data.places == null 
						|| _data.places.getResults().size() < (pos + 1)) {
						
						Toast.makeText(getContext(), getContext().getString(R.string.GeneralError), Toast.LENGTH_LONG).show();
						
					} else {
						Results place = _data.places.getResults().get(pos);
						ViewContentShareLocation.this.generateResultAndFinish(place);
					}
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
		});
		
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		_mapView.getLayoutParams();
		super.onFinishInflate();
	}

	/**
	 * Replaces the shown data and refreshes at once; passing null leaves the views as they were,
	 * since synchronizeViews skips null.
	 */
	public void setData(LocationAndPlaces data) {
		_data = data;
		synchronizeViews();
	}
	
	/**
	 * Toggles the address text and the send button together; GONE also frees their layout space.
	 */
	public void showAddress(boolean show) {
		if(show) {
			_buttonSend.setVisibility(View.VISIBLE);
			_textAddress.setVisibility(View.VISIBLE);
		} else {
			_buttonSend.setVisibility(View.GONE);
			_textAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * Content synchronization
	 */
	public void synchronizeViews() {
		if(_data != null) {
			updateAddress();
			updateList();
		}
	}

	/**
	 * Rebuilds the list only when addresses are present, yet fills it from the places results;
	 * with no results an empty list is used, so the adapter never gets null.
	 */
	private void updateList() {
		if(_data.addresses != null) {
			_placesData = generateListData();
			if(_placesData == null) {
				_placesData = new ArrayList<Map<String,Object>>();
			}
			Ln.d("fc_places", " - - - updateList() - %d", _placesData.size());
			// Keys "Title" and "Summary" fill the row's Title and Summary text views in that
			// order.
			SimpleAdapter adapter = new SimpleAdapter(
					getContext(), 
					_placesData, 
					R.layout.std_two_line_list_row, 
					new String[]{"Title", "Summary"},
					new int[] {R.id.Title, R.id.Summary, R.id.Image});
			
			
			_listPlaces.setAdapter(adapter);
		
		}
		
	}

	/**
	 * Returns null rather than an empty list when there are no places results; updateList turns
	 * that null into an empty list.
	 */
	private List<Map<String,Object>> generateListData() {
		List<Map<String,Object>> ret = null;
		if(_data.places != null && _data.places.getResults() != null ) {
			ret = new ArrayList<Map<String,Object>>();
			for(Results cur : _data.places.getResults()) {
				Map<String,Object> curEntry = new TreeMap<String, Object>();
				curEntry.put("Title", cur.getName());
				curEntry.put("Summary", cur.getVicinity()); 
				ret.add(curEntry);
			}
		}
		return ret;
	}

	/**
	 * Address display
	 */
	private void updateAddress() {
		// With no address the text view keeps whatever it showed before.
		Address address = extractAddress();
		if(address != null) {
			String addressString = LocationExtra.toString(address, ", ");
			_textAddress.setText(addressString);
			Ln.d("fc_places", "ViewContentShareLocation.synchronizeView() - Address: %s", addressString);
		}
	}
	private Address extractAddress() {
		// Yields the first geocoded address, or null when there is no data or the list is missing or empty.
		return _data == null || _data.addresses == null ? null : _data.addresses.size() == 0 ? null : _data.addresses.get(0);
	}
	
	
	/**
	 * Puts the location and the first address, which may be null, into the result with RESULT_OK,
	 * then closes; the view's context must be an Activity or the cast throws.
	 */
	private void generateResultAndFinish(Location location) {
		Ln.d("fc_places", "ViewContentShareLocation.generateResultAndFinish() - Location: %s", location);
		if(location == null) {
			Toast.makeText(getContext(), getContext().getString(R.string.GeneralError), Toast.LENGTH_LONG).show();
			finish();
		} else {
			Intent result = new Intent();
			result.putExtra("extra_data_location", location);
			result.putExtra("extra_data_address", extractAddress());
			((Activity)getContext()).setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	/**
	 * A null from SimplePlace.create is handled the same as a missing place: error toast and close
	 * with no result set.
	 */
	private void generateResultAndFinish(Results googlePlace) {
		Ln.d("fc_places", "ViewContentShareLocation.generateResultAndFinish() - GooglePlace: %s", googlePlace);
		if(googlePlace == null) {
			Toast.makeText(getContext(), getContext().getString(R.string.GeneralError), Toast.LENGTH_LONG).show();
			finish();
		} else {
			SimplePlace simplePlace = SimplePlace.create(googlePlace);
			if(simplePlace == null) {
				Toast.makeText(getContext(), getContext().getString(R.string.GeneralError), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Intent result = new Intent();
				result.putExtra("extra_data_place", simplePlace);
				((Activity)getContext()).setResult(Activity.RESULT_OK, result);
				finish();
			}
		}
	}
	
	private void finish() {
		((Activity)getContext()).finish();
	}
}
