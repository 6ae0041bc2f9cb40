/*
 * Shows offers in an expandable list and reacts to the shared offer provider. After inflation it
 * registers itself as an items-changed listener on Providers.getOfferProvider() and binds an
 * adapter over that same provider, with only the first group expanded. When the provider reports a
 * non-null item map, the status label is hidden. onOfferClicked starts an ACTION_VIEW intent for
 * the given URL.
 */
package com.belmevia.app.android.friendcaller.views.offerwall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOfferWallListener;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferProviderType;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferwallListAdapter;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class ViewContentOfferwall extends BaseContent implements IOfferWallListener, IItemsChangedListener<String, IOffer> {

	private final OfferProviderType _curProvider = OfferProviderType.Custom;
	/**
	 * Bound to the Looper of the thread that constructs the view; setStatusVisibility posts
	 * through it, so label changes run on that thread whichever thread reports the change.
	 */
	private final Handler _handler = new Handler();

	// Children
	private OfferwallListView _list;
	private TextView _labelStatus;

	public ViewContentOfferwall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Registration comes before initChildren, but a callback only posts a runnable, and that
		// runnable runs after this method returns on the same thread, by which time _labelStatus
		// is assigned.
		Providers.getOfferProvider().addItemsChangedListener(this);
		initChildren();

	}

	private void initChildren() {
		_list = (OfferwallListView) findViewById(R.id.view_dialog_offerwall_list);
		_labelStatus = (TextView) findViewById(R.id.view_dialog_offerwall_text_status);

		initListAdapter();
	}

	public void initListAdapter() {
		OfferwallListAdapter adapter = new OfferwallListAdapter(getContext(),
				Providers.getOfferProvider());
		// FoldAllButFirst leaves the first group open and the rest collapsed.
		_list.setAdapter(adapter, InitialListGroupsState.FoldAllButFirst);


	}

	public ExpandableListView getListView() {
		return _list;
	}
	
	public void setStatusVisibility(final int visibility){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_labelStatus.setVisibility(visibility);
			}
		});
	}


	/** Interface IOfferWallListener
	 * 
	 */
	
	@Override
	public void onOfferClicked(String url) {
		Ln.d("fc_tmp", "Offer url: %s", url);
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		this.getContext().startActivity(i);			
	}

	@Override
	public void onOffersLoaded() {
		Ln.d("fc_tmp", "Offerwall loaded:%s", _curProvider.toString());
	}

	/** Interface IItemsChangedListener<String, IOffer>
	 * 
	 */
	
	@Override
	public void onItemsChanged(IItemsProvider<String, IOffer> provider, Map<String, IOffer> items) {
		// A null map leaves the status label as it is; any non-null map, even an empty one, hides
		// it.
		if(items != null)
			setStatusVisibility(View.GONE);
	}


}
