/*
 * Handles UserProfile events by storing the received profile in a ProfileProvider, copying the VAT
 * flag from the parent's current credits onto it, and then refreshing and sending the offer wall
 * on a background thread. The provider is created in the constructor and can be replaced through
 * setProfileProvider; handleEvent writes into whichever provider is current at that moment.
 * Credits are read from the parent listener's credits-update provider, so VAT is applied only if
 * credits arrived before the profile.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.MetaOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferListConverter;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.UserProfileEvent;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;

public class UserProfileEventListener extends BaseEventListener {
	private ProfileProvider _profileProvider;
	
	/**************************************************************************
	 * Ctors
	 **************************************************************************/
	public UserProfileEventListener(C2CallEventListener parent){
		super(parent);
		_profileProvider = new ProfileProvider();
	}
	
	/**************************************************************************
	 * Overrides
	 **************************************************************************/
	@Override
	public void handleEvent(C2CallEvent event) {
		// Events of any other type are ignored; the assert only trips when assertions are enabled.
		if(event.getEventType() != C2CallEventType.UserProfile){
			assert(false);
			return;
		}
		
		UserProfileEvent ev = (UserProfileEvent) event;
		Profile profile = ev.getProfile();
		if(profile == null)
			Ln.d("fc_eventlistener", "* * * Profile update: profile is null");
		else
			Ln.d("fc_eventlistener", "* * * Profile update: %s", profile.getId());
		// A null profile is stored as well, which clears the provider's data, and the VAT step
		// below then does nothing.
		_profileProvider.setData(profile);
		
		Credits credits = (getParent().getCreditsUpdateProvider().getData());
		// Reads back from the provider rather than using profile, so the VAT flag is set on
		// whatever object the provider holds after setData.
		if(credits != null && _profileProvider.getData() != null){
			_profileProvider.getData().setVat(credits.isVat());
		}
		
		// Runs on every profile event, including those with a null profile.
		submitOfferWall();
	}
	
	/**************************************************************************
	 * Getter/Setter
	 **************************************************************************/
	public void setProfileProvider(ProfileProvider profileProvider) {
		_profileProvider = profileProvider;
	}
	public ProfileProvider getProfileProvider() {
		return _profileProvider;
	}
	
	/**
	 * Each call starts a new thread that reloads the shared MetaOfferProvider, serializes its
	 * offers to XML through OfferListConverter and sends the string via
	 * FriendCallerServiceMediator. Any exception is only printed, and nothing stops two calls from
	 * running at the same time.
	 */
	private void submitOfferWall(){
		Ln.d("fc_tmp", "UserProfileEventListener.submitOfferWall()");
		new Thread(){
			@Override
			public void run() {
				try{
					MetaOfferProvider.instance().reload();
					Collection<IOffer> offers = MetaOfferProvider.instance().getItems().values();
					String strOffers = OfferListConverter.toXml(offers);
					FriendCallerServiceMediator.instance().sendOfferWall(strOffers);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
