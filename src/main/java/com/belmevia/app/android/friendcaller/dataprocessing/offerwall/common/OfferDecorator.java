/*
 * Binds one offer to its offer-wall list row on each refresh. It shows or hides the description
 * label, loads the offer's picture through the base decorator, and sets the free label and the
 * type icon. The row view is the only state, and it supplies the picture view and the pictured
 * item that the base class asks for.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.BasePictureDecorator;
import com.belmevia.app.android.friendcaller.views.offerwall.ViewOfferwallListItem;
import com.belmevia.lib.android.friendcaller.common.IPicturedItem;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;

import java.util.EnumSet;

public class OfferDecorator extends BasePictureDecorator {
	
	private ViewOfferwallListItem _item;
	
	public OfferDecorator(ViewOfferwallListItem item){
		assert(item != null);
		_item = item;
	}
	
	@Override
	public boolean refresh() {
		// The first assignment only decides the description label's visibility. The method then
		// returns true whenever both a row and an offer exist, even if the description is empty.
		boolean success = false;
		if(_item != null){
			IOffer offer = _item.getData();
			if(offer != null){
				if(!StringExtra.isNullOrEmpty(offer.getDescription())){
					success = true;
				}
				int vis = ViewExtra.getVisibility(success);
				_item.getLabelDescription().setVisibility(vis);
				decoratePicture(_item.getContext(), offer, true);
				handleOfferType(offer);
				success = true;
			}
		}
		return success;
	}

	/**
	 * The free label's visibility follows isFree(). Afterwards res is reused to hold a drawable
	 * id.
	 */
	private void handleOfferType(IOffer offer) {
		int res = ViewExtra.getVisibility(offer.isFree());
		_item.getLabelFree().setVisibility(res);
		
		EnumSet<OfferType> types = offer.getType();
		// The first match wins, in the order video, survey, download, so a set holding {Download,
		// Video} shows the video icon. A set with none of these three, such as {Free}, gets the
		// generic icon.
		if(types.contains(OfferType.Video)){
			res = R.drawable.view_offerwall_icon_type_video_src;
		}
		else if(types.contains(OfferType.Survey)){
			res = R.drawable.view_offerwall_icon_type_survey_src;
		}
		else if(types.contains(OfferType.Download)){
			res = R.drawable.view_offerwall_icon_type_download_src;
		}
		else{
			res = R.drawable.view_offerwall_icon_type_generic_src;
			
		}
		_item.getImageType().setImageResource(res);
		
		_item.getImageType().setAdjustViewBounds(true);
	}

	@Override
	public ImageView getPictureView() {
		return _item == null ? null : _item.getPictureView();
	}

	@Override
	public IPicturedItem getPicturedItem() {
		return _item != null ? _item.getData() : null;		
	}

}
