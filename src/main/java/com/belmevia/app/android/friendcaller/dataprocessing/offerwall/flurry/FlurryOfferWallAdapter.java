/*
 * Backs a list view of Flurry offers. The offers are read once, when the adapter is built, and
 * kept in a local list with the free offers first. Each row is filled from its offer with a
 * picture, a name, reward text and a free marker.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.flurry.android.Offer;

import java.util.LinkedList;
import java.util.List;

public class FlurryOfferWallAdapter extends BaseAdapter {
	
	private LinkedList<FlurryOffer> _items = new LinkedList<FlurryOffer>();

	
	
	public FlurryOfferWallAdapter(){
		List<Offer> offers = Flurry.getAllOffers();
		
		for(Object cur : offers){
			
			Offer curRawOffer = (Offer)cur;
			FlurryOffer offer = new FlurryOffer(curRawOffer, false);
			
			// Free offers go to the front through addFirst, so they end up ahead of the paid ones
			// in reverse arrival order. For example, A (paid), B (free), C (free) gives C, B, A.
			if(offer.getPrice() == 0)
				_items.addFirst(offer);
			else
				_items.add(offer);
		}
	}
	
	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id; the list is fixed after construction, so ids stay stable.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		// A recycled row is reused when the list offers one; the layout is inflated only when
		// there is none.
		final View view = (convertView == null ? 
				inflater.inflate(R.layout.offerwall_flurry_list_item, null) : convertView);

		// A position past the end is only logged, and the row is returned unfilled.
		if(position > _items.size() - 1 ){
			
			LOG.d("error", getClass().getSimpleName() + ".getView() - position out of bounds: " + position + "/" + _items.size());
		}
		else{
			updateView(view, _items.get(position));
		}


		return view;
	}

	private void updateView(View view, FlurryOffer data){

		
		if(view == null || data == null)
			return;
		
		final ImageView imageView = (ImageView)view.findViewById(R.id.offer_image_picture);
		final TextView name = (TextView)view.findViewById(R.id.offer_text_name);
		final TextView reward = (TextView)view.findViewById(R.id.offer_text_reward);
		final TextView free = (TextView)view.findViewById(R.id.offer_text_free);

		
		// Throws when the row layout lacks any of the four expected children.
		if(imageView == null || name == null || reward == null || free == null){
			throw new IllegalStateException("Unable to initialize childern.");
		}

		if(data.getImageData(false) != null)
			imageView.setImageBitmap(data.getImageData(false));
		
		
		if(data.getName() != null)
			name.setText(data.getName());

		
		String rewardString = view.getContext().getString(R.string.OfferwallReward);
		// Each literal %s in the resource text is replaced by the reward number, such as 50.
		rewardString = rewardString.replace("%s", "" + data.getReward());
		
		reward.setText(rewardString);
	
		
		if(data.getPrice() == 0){
			free.setText(R.string.OfferwallFree);
			free.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE rather than GONE keeps the marker's space, so paid and free rows share the
			// same layout.
			free.setVisibility(View.INVISIBLE);
		}

	}
	
}
