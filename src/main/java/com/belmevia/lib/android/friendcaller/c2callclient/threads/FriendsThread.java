/*
 * Fetches the friend list XML from the mediator's connection, logs it, parses it into ContactData
 * and fires a FriendsUpdateEvent. The mediator's retrieve-friend-list flag guards against
 * overlapping runs, and the finally block clears it on every exit.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.FriendsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.ContactConverter;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class FriendsThread extends CallbackThread {
	
	private final SipMediator _client;
	
	public FriendsThread(SipMediator client){
		_client = client;
	}
	
	public FriendsThread(SipMediator client, IThreadFinishedListener listener) {
		super(listener);
		_client = client;
	}

	protected void internalRun(){
		try{
			if (_client.isRetrieveFriendList()) return;
			
			_client.setRetrieveFriendList(true);
			String xml = _client.getConnection().getFriendsXML();
			
			Ln.d("fc_mediator", "Friends:\n%s", xml);
			
			if (xml == null) {
				_client.setRetrieveFriendList(true);
				return;
			}		
			
			final int delta = 1000;
			
			// log the xml in chunks
			for(int i = 0; i <= xml.length() / delta ; i++){
				int startIdx = i * delta;
				int endIdx = (i+1) * delta;
				
				// Clamps the final slice to the end of the string so substring does not throw.
				if(endIdx > xml.length())
					endIdx = xml.length();
				
				Ln.d("fc_mediator", xml.substring(startIdx, endIdx));
			}
			
			List<ContactData> freinds = ContactConverter.toContactListSax(xml);
			
			_client.setRetrieveFriendList(false);
			
			_client.fireEvent(new FriendsUpdateEvent(freinds));
		}finally{
			_client.setRetrieveFriendList(false);
		}
	}

}
