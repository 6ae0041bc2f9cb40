/*
 * Row view for one offer. After inflation it looks up its child views and makes the whole row
 * clickable; setData stores an offer and, by default, fills the labels from it and lets the
 * decorator refresh the rest. A click records an analytics event and asks the offer to perform its
 * action with the context from getActivityContext, which subclasses may override.
 */
package com.belmevia.app.android.friendcaller.views.offerwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferDecorator;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewOfferwallListItem 
	extends RelativeLayout {
	
	private IOffer _data;

	private ImageView _imageView;
	private TextView _labelName;
	private TextView _labelDescription;
	private TextView _labelReward;
	private TextView _labelFree;
	private ImageView _imageType;
	private TextView _labelProviderAcronym;

	/**
	 * Receives this row and is refreshed at the end of each update that has an offer to show.
	 */
	private final OfferDecorator _decorator = new OfferDecorator(this);
	
	public ViewOfferwallListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren(){
		_imageView = (ImageView) findViewById(R.id.offer_image_picture);
		_labelName = (TextView) findViewById(R.id.offer_text_name);
		_labelDescription = (TextView) findViewById(R.id.offer_text_description);
		_labelReward = (TextView) findViewById(R.id.offer_text_reward);
		_labelFree = (TextView) findViewById(R.id.offer_text_free);
		_imageType = (ImageView) findViewById(R.id.offer_image_type);
		_labelProviderAcronym = (TextView) findViewById(R.id.offer_provider_acronym);
		
		initActionListeners();

	}
	
	private void initActionListeners(){
		this.setOnClickListener(new OnThisClickedListener());
	}

	
	public IOffer getData(){
		return _data;
	}	
	
	public void setData(final IOffer data) {
		setData(data, true);
	}

	/**
	 * Pass doUpdate false to store the offer without touching the labels; call update later to
	 * show it.
	 */
	public void setData(final IOffer data, final boolean doUpdate) {
		this._data = data;
		if (doUpdate) {
			update();
		}
	}

	
	/**
	 * Returns false, changing nothing, when no offer is set. Must run after inflation, since it
	 * writes to the child views found then.
	 */
	public boolean update() {
		boolean updated = true;
		if (_data == null) {
			updated = false; 
		} else {
			_labelName.setText(StringExtra.toNiceString(_data.getName()));
			String rewardString = getContext().getString(R.string.OfferwallReward);
			// Every literal "%s" in the reward string is replaced by the reward, e.g. "Earn %s
			// points" with reward 50 gives "Earn 50 points".
			rewardString = rewardString.replace("%s", ""+_data.getReward());
			_labelReward.setText(rewardString);
			_labelDescription.setText(StringExtra.toNiceString(_data.getDescription()));
			
			if (_data.isFree())
				_labelFree.setText(R.string.OfferwallFree);
			
			// The acronym label is optional: layouts without that id yield null here and the step
			// is skipped.
			if(_labelProviderAcronym != null){
				String acronym = _data.getOfferProviderName(true);
				_labelProviderAcronym.setText(acronym);				
			}
				

			_decorator.refresh();
		}
		return updated;
	}
	
	
	
	public ImageView getPictureView(){
		return _imageView;
	}
	
	public TextView getLabelFree(){
		return _labelFree;
	}
	
	public ImageView getImageType(){
		return _imageType;
	}
	
	public TextView getLabelDescription(){
		return _labelDescription;
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();     
	}
	
	protected void onThisClicked(){
		// Clicks before any offer is set do nothing and log no event.
		if(_data != null){
			Flurry.onEvent(FlurryEventType.OfferWallClicked);
			 _data.onPerformAction(getActivityContext());
		}
	}
	
	public Context getActivityContext(){
		return this.getContext();	
	}
	
	private class OnThisClickedListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			onThisClicked();
		}		
	}
	
	
}
