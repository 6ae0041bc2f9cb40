/*
 * Resolves a number starting with '+' to a PhoneNumberLocation. It first matches the shortest
 * country-code prefix known to CountryCodeProvider, then the longest area-code prefix of the
 * remaining digits known to an IAreaCodeProvider. getLocation drives the flow: extractCountry
 * returns the country and the offset where the area digits begin, and extractArea runs either
 * inline or on an ExtractAreaThread that reports through IExtractAreaCallback. While Country
 * reports deserialization running for a different country, loading is stopped and the caller
 * blocks on the static _stopMutex.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Area;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.AreaCodeProvider;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.CountryCodeProvider;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.IAreaCodeProvider;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

public class PhoneNumberAnalysis {
	// ////////////////////////////////////////////////////////////////////////
	// Classes
	// ////////////////////////////////////////////////////////////////////////
	
		
	public interface IExtractAreaCallback{
		public void onExtractAreaFinished(String number, Area area);
	}
	
	public interface ILocationChangeListener
	{
		public void onLocationChanged(PhoneNumberLocation location, boolean isUserTyping);
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////////////////////////////
	private final static int __maxCountryCodeLength = 4;
	/**
	 * extractCountry tries 1 to 4 digits after the '+'. extractArea tries area prefixes of 1 up to
	 * 9 digits, because its loop runs while i <= offset + 8.
	 */
	private final static int __maxAreaCodeLength = 8;
	// ////////////////////////////////////////////////////////////////////////
	// Class Members
	// ////////////////////////////////////////////////////////////////////////
	
	private static PhoneNumberAnalysis __instance = new PhoneNumberAnalysis(AreaCodeProvider.instance());
	private static Object __instanceLock = new Object();
	private static Context __instanceContext;
	private static long __initTaskId = -1;
	/**
	 * Static, so it is shared by all instances: it is handed to stopLoading and waited on by
	 * waitForStopGetLocation.
	 */
	private static Object _stopMutex = new Object();
	
	
	// ////////////////////////////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////////////////////////////
	private IAreaCodeProvider _areaCodesProvider;
	/**
	 * Set by every getLocation call that finds a country, from whichever thread makes the call;
	 * read through getLastCountry.
	 */
	private Country _lastCountry = null;
	
	// ////////////////////////////////////////////////////////////////////////
	// Ctor
	// ////////////////////////////////////////////////////////////////////////
	public PhoneNumberAnalysis(IAreaCodeProvider areaCodesProvider) {
		assert (areaCodesProvider != null);
		_areaCodesProvider = areaCodesProvider;
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Class Properties
	// ////////////////////////////////////////////////////////////////////////
	public static PhoneNumberAnalysis instance() {
		synchronized (__instanceLock){
			return __instance;	
			}
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Getter / Setter
	// ////////////////////////////////////////////////////////////////////////
	public Country getLastCountry(){
		return _lastCountry;
	}
		
	/**
	 * Synchronized on this instance. It acts only while Country reports deserialization running:
	 * it asks the provider to stop, then blocks until _stopMutex is notified.
	 */
	private synchronized void stopGetLocation(){
		if(_areaCodesProvider != null && Country.isDeserializationRunning())
		{
			_areaCodesProvider.stopLoading(_stopMutex);
			waitForStopGetLocation();
		}
	}
	
	public void waitForStopGetLocation(){
		synchronized(_stopMutex){
			// Checked under the lock, so a load that has already finished does not leave the
			// caller waiting. An interrupt ends the wait after printing the trace.
			if(!Country.isDeserializationRunning()) return;
			try {
				_stopMutex.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public PhoneNumberLocation getLocation(Context context, String number)
	{
		return getLocation(context, number, null);
	}
	
	/**
	 * Returns null for a number without a leading '+', and an empty location when no country
	 * matches. Otherwise it returns the country; the area is filled in here only when callback is
	 * null, and with a callback it arrives later through the callback.
	 */
	public PhoneNumberLocation getLocation(Context context, String number, IExtractAreaCallback callback)
	{
		PhoneNumberLocation ret = new PhoneNumberLocation();
		if(isE164(number) == false) {
			assert false;
			return (ret = null);
		}
		
		Out<Integer> restOffset = new Out<Integer>();
		
		Country country = extractCountry(context, number, restOffset);
		if(country != null){
			
			// Special treatment: USA contries sometimes my be fully encoded, e.g. +1 201 20202
			// So try to strip of '1' prefix if present
			if(country.getCode() == 1 
					&& (restOffset.value < number.length()) 
					&& number.charAt(restOffset.value) == '1'){
				// Example: '+12015551234' matches country 1 with restOffset 2. The '1' at index 2
				// is skipped, so area matching starts at index 3 with '201'.
				++restOffset.value;
			}
			ret.country = country;
			_lastCountry = country;
			if(ret.country.getCode() != Country.getLastDesrialization())
			{
				stopGetLocation();
			}
			// While deserialization is still running, the area stays null and no callback is made.
			if (Country.isDeserializationRunning() == false) {
				if (callback == null) {
					Area area = extractArea(context, number, restOffset.value,
							country);
					ret.area = area;
				} else {
					extractArea(context, number, restOffset.value,
							country, callback);
				}
			}
		}
		return ret;
	}
	
	private void extractArea(Context context, String number, int offset, Country country,
			IExtractAreaCallback callback){
		
		new ExtractAreaThread(context, number, offset, country, callback).start();

	}
	
	/**
	 * Keeps the last non-null match, so the longest prefix the provider knows wins. For '+4930123'
	 * from offset 3, the trials are 3, 30, 301, 3012 and 30123, and '30' is returned if it is the
	 * only match.
	 */
	private Area extractArea(Context context, String number, int offset, Country country) {
		if(country == null || offset > number.length()){
			assert false;
			return null;
		}

		Area ret = null;
		// The result of getCountry is discarded here, and the loop below does not run, so null is
		// returned.
		if(offset == number.length()){
			// number contains only country code
			_areaCodesProvider.getCountry(context, country.getCode());
		}
		
		for(int i = offset; i < number.length() && i <= offset + __maxAreaCodeLength; ++i){
			String curTrial = number.substring(offset, i + 1);
			// Up to nine digits fit in an int. The substring must hold only digits, otherwise
			// parseInt throws NumberFormatException.
			int curTrialInt = Integer.parseInt(curTrial);
			Area curArea  = _areaCodesProvider.getArea(context, country.getCode(), curTrialInt);
			if(curArea != null)
			{
				ret = curArea;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first, and so shortest, country-code prefix the provider knows, and sets
	 * restOffset just past it. For '+4930123', if '4' has no match and '49' has, restOffset
	 * becomes 3.
	 */
	private Country extractCountry(Context context, String number, Out<Integer> restOffset){
		if(!isE164(number))
			return null;
		
		for(int i = 1; i < number.length(); ++i)
		{
			if(i > __maxCountryCodeLength)
				return null;
			String curTrial = number.substring(1, i + 1);
			int curTrialInt = Integer.parseInt(curTrial);
			Country country  = CountryCodeProvider.instance().getCountry(context, curTrialInt);
			if(country != null)
			{
				if(restOffset != null){
					restOffset.value = i + 1;
				}
				return country;
			}
		}
		return null;
	}
	
	/**
	 * Only checks for a non-null string starting with '+'; the digits are not validated.
	 */
	private boolean isE164(String number)
	{
		return (number != null && number.startsWith("+"));
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////////////////////
			
	public IAreaCodeProvider getAreaCodesProvider()
	{
		return _areaCodesProvider;
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Class Helpers
	// ////////////////////////////////////////////////////////////////////////
	
	private static void log(String msg)
	{
		Ln.d("phonenumbers", msg);
	}
	
	/**
	 * Runs extractArea off the caller's thread and passes the result, possibly null, to the
	 * callback on this worker thread.
	 */
	private class ExtractAreaThread extends Thread{
		private Context _context;
		private String _number;
		private int _offset;
		private Country _country;
		private IExtractAreaCallback _callback;
		
		public ExtractAreaThread(Context context, String number, int offset, Country country,
				IExtractAreaCallback callback){
			_context = context;
			_number = number;
			_offset = offset;
			_country = country;
			_callback = callback;
		}
		
		@Override
		public void run(){
			// Android nice value 1, slightly below default priority.
			android.os.Process.setThreadPriority(1);
			Area area = extractArea(_context, _number, _offset, _country);
			if(_callback != null)
				_callback.onExtractAreaFinished(_number, area);
		}
	}

	
}
