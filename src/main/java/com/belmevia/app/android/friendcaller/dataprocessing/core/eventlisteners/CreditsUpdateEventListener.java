/*
 * Applies a credits update from the C2Call client. The VAT flag is copied into the user profile,
 * the credits are published to the CreditsProvider, and the new balance is compared with the one
 * saved in preferences. When the balance rose since the last saved value, a notification is shown
 * and a background thread reloads the offer provider. Until setProvider has supplied a
 * CreditsProvider, updates are dropped.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditsProvider;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.androidlog.Ln;

public class CreditsUpdateEventListener extends BaseEventListener {
	private CreditsProvider _provider;
	private OfferwallRefreshThread _offerwallRefreshThread;

	public CreditsUpdateEventListener(C2CallEventListener parent) {
		super(parent);		
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// The trailing else belongs to this test, so a null event or another type reaches the
		// assertion, while a missing provider just drops the event without touching the profile or
		// preferences.
		if (event != null && event.getEventType() == C2CallEventType.CreditsUpdate) {
			if (_provider != null) {
				final CreditsUpdateEvent typedEvent = (CreditsUpdateEvent)event;
				final Credits credits 	= typedEvent.getCredits();
				
				// copy the VAT flag from the credits to the user profile
				if (getParent().getUserProfileProvider().getData() != null) {
					getParent().getUserProfileProvider().getData().setVat(credits.isVat());
				}
				_provider.setData(credits);
				
				handleCreditIncreased(credits);
			}
		} else
			assert false;
	}
	
	private void handleCreditIncreased(Credits credits) {
		if(credits != null) {
			try {
				
				// Example: saved 500, new 800; 800 is saved first, then 500 < 800 triggers the
				// notification. The default -1 marks a first run, which only saves the amount, and
				// an equal or lower amount is saved without notifying.
				final String key = FriendCallerApp.getAppContext().getString(R.string.key_prefCreditAmount);				
				final int iCurval = PreferenceExtra.getInt(FriendCallerApp.getAppContext(), key, -1);
				// Saving before the comparison means an exception further down still leaves the
				// new amount as the baseline for the next update.
				PreferenceExtra.setInt(FriendCallerApp.getAppContext(), key, credits.getMoneyAmount().getAmount());
								
				if(iCurval >= 0) {				
					final Credits curCredits = new Credits(new MoneyAmount(iCurval, credits.getMoneyAmount()), credits.getCurrency(), credits.isVat());

					Ln.d("fc_tmp", "Credits update: %s / %s", curCredits.getMoneyAmount(), credits.getMoneyAmount());
					if(curCredits.getMoneyAmount().getAmount() < credits.getMoneyAmount().getAmount()) {
						Notifier.instance().creditIncreasedNotification(FriendCallerApp.getAppContext(), curCredits, credits);	
						
						try {
							
							// An earlier refresh that is still running is interrupted before the
							// field is pointed at a new thread, so only the latest thread is
							// referenced.
							if (_offerwallRefreshThread != null 
									&& _offerwallRefreshThread.isAlive()) {
								
								_offerwallRefreshThread.interrupt();
							}
							_offerwallRefreshThread = new OfferwallRefreshThread();
							_offerwallRefreshThread.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setProvider(CreditsProvider provider) {
		_provider = provider;
	}
	
	public CreditsProvider getProvider() {
		return _provider;
	}
	
	/**
	 * Runs one reload of the offer provider off the calling thread and discards any exception the
	 * reload raises.
	 */
	private class OfferwallRefreshThread extends Thread {

		@Override
		public void run() {
			try {
				Providers.getOfferProvider().reload();
			} catch (Exception e) { }
		}
		
		
	}

}
