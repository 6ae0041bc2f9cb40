/*
 * Shows the offer wall list. onCreate only inflates the view; each onResume shows the status
 * indicator, rebuilds the list adapter, reloads offers on a new background thread and logs an
 * analytics event. onPause detaches the adapter and clears the shared bitmap cache, so every visit
 * starts with fresh offers and images.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.MetaOfferProvider;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.offerwall.ViewContentOfferwall;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class OfferwallActivity extends OnlineSensitiveBaseActivity {

	private BaseView _view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Ln.d("fc_offerwall", "OfferwallActivity - inlfating...");
		_view = (BaseView) inflater.inflate(R.layout.view_offerwall, null);
		Ln.d("fc_offerwall", "OfferwallActivity - inlfating... - done.");
		setContentView(_view);
	}

	@Override
	protected void onPause() {
		super.onPause();

		((ViewContentOfferwall) _view.getContent()).getListView().setAdapter(
				(ExpandableListAdapter) null);
		// Cleared after the adapter is detached, so no list row still points at cached bitmaps.
		BitmapManager.instance().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ViewContentOfferwall) _view.getContent()).setStatusVisibility(View.VISIBLE);
		
		((ViewContentOfferwall) _view.getContent()).initListAdapter();
		
		(new Thread() {
			
			public void run() {
				MetaOfferProvider.instance().reload();
			}
		}).start();
		
		Flurry.onEvent(FlurryEventType.OfferWallOpened);

	}

	@Override
	public BaseView getView() {
		return _view;
	}

}
