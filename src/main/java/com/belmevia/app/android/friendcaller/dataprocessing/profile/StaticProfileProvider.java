/*
 * Supplies a BaseDataProvider<Profile> filled with made-up data. The constructor builds a Profile
 * from random particulars and a random call forward, stores it with setData and fires a
 * data-changed event. Every value comes from one static Random seeded with 1, so the sequence
 * drawn is the same on every run of the process.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.profile;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;
import com.belmevia.lib.android.friendcaller.common.CallForward;
import com.belmevia.lib.android.friendcaller.common.Particulars;
import com.belmevia.lib.android.friendcaller.common.Profile;

import java.util.Random;

public class StaticProfileProvider extends BaseDataProvider<Profile> {

	private static StaticProfileProvider _singleton;
	private static Random _rand = new Random(1);
	
	public static StaticProfileProvider getSingleton() {
		if(_singleton ==  null){
			_singleton = new StaticProfileProvider();
		} 
		
		return _singleton;
	}
	
	public StaticProfileProvider() {
		initProfileByRandom();
		this.fireDataChangedEvent();
	}
	
	public void initProfileByRandom(){
		Profile data = new Profile(getRandomParticulars(), getRandomCallForward());
		this.setData(data);
	}
	
	private Particulars getRandomParticulars(){
		String firstName = generateRandomString(10);
		String lastName = generateRandomString(7);
		String email = firstName + "." + lastName + "@mail.example";
		
		return new Particulars(firstName, lastName, 
				new Address("Germany"), email, 
				generateRandomPhoneNumber(10), 
				generateRandomPhoneNumber(10), 
				generateRandomPhoneNumber(10),
				generateRandomPhoneNumber(10));
	}
	
	private CallForward getRandomCallForward(){
		return new CallForward(_rand.nextBoolean(), generateRandomPhoneNumber(10));
	}
	
	/**
	 * Returns null when nextBoolean is true. Otherwise it returns "+" followed by length random
	 * digits, so a length of 10 gives an 11-character string.
	 */
	private String generateRandomPhoneNumber(int length){
		String ret = null;
		if(!_rand.nextBoolean()){
			StringBuilder sbuilder = new StringBuilder("+");
			for(int i = 0; i < length; ++i){
				sbuilder.append(_rand.nextInt(10));
			}
			ret = sbuilder.toString();
		}
		return ret;
	}
	
	/**
	 * After each appended lowercase letter, the loop stops with probability 1/maxSize, so the
	 * result holds 1 to maxSize letters. With maxSize 10, each letter carries a 10% chance of
	 * ending the string.
	 */
	private String generateRandomString(int maxSize){
		StringBuilder sbuilder = new StringBuilder();
		for(int i = 0; i < maxSize; ++i){
			char nextChar = (char)(_rand.nextInt(26) + 'a'); 
			sbuilder.append(nextChar);
			if(_rand.nextFloat() < 1.0F / (float)maxSize)
				break;
		}
		return sbuilder.toString();
	}
	
}
