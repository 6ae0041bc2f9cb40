/*
 * Keeps a new relations row in step with the friend it holds. The row's selected state and its
 * background follow the friend's selection. The base class then decorates the picture view that
 * this class supplies to it.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.relations;

import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.BasePictureDecorator;
import com.belmevia.app.android.friendcaller.views.newrelations.NewRelationsListItem;
import com.belmevia.lib.android.friendcaller.common.IPicturedFriend;

public class NewRelationsListItemDecorator extends BasePictureDecorator {

	
	private NewRelationsListItem _item;
	
	public NewRelationsListItemDecorator(NewRelationsListItem item){

		assert(item != null);
		
		_item = item;
		
	}
	
	@Override
	public boolean refresh() {
		assert(_item != null);
		
		IPicturedFriend data = _item.getData();
		
		boolean result = true;
		// With no friend there is nothing to draw, and false is returned.
		if(data == null){
			result = false;
		} else{
			handleSelected(data);
		}
		
		return result;
	}

	private void handleSelected(IPicturedFriend data){
		_item.setSelected(data.isSelected());
		
		// A selected friend gets the normal background; an unselected one gets the disabled
		// background drawable.
		int backgroundId = 
			data.isSelected() 
			? R.drawable.std_listitem_background 
			: R.drawable.std_listitem_background_disabled_src;
			
		_item.setBackgroundDrawable(_item.getContext().getResources().getDrawable(backgroundId));
		decoratePicture(_item.getContext(), _item.getData());
	}
	
	@Override
	public ImageView getPictureView() {
		
		// Returns null instead of throwing when no row is held.
		return (_item == null ? null : _item.getPictureView());
	}


	
}
