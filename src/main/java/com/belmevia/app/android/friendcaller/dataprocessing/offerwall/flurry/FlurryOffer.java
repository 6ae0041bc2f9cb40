/*
 * Wraps one offer from the Flurry SDK as an IOffer. The constructor copies the offer's name,
 * price, raw URL and id, decodes its image bytes into a Bitmap and, when asked, fetches the market
 * URL over HTTP before returning. The picture-URL methods return null or fixed values because the
 * picture is already held in memory as a decoded Bitmap. A click goes through onPerformAction,
 * which hands the numeric id back to the Flurry wrapper. The description text is a single string
 * shared by every instance and read from app resources on first use.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferComparator;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;
import com.flurry.android.Offer;

import java.io.ByteArrayOutputStream;
import java.util.EnumSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FlurryOffer implements IOffer{
	/**
	 * Static, so every instance shares it; it is read from resources on the first getDescription
	 * call and reused after that.
	 */
	private static String __description = null;
	
	/**
	 * Stays null until lazyLoadMarketUrl gets a 200 response with a body; getOffertUrl returns
	 * whatever is here.
	 */
	private String _offerUrl = null;
	private String _uniqueId = null;
	private final String _rawUrl;
	private final int _price;
	private Bitmap _image;
	private final String _id;
	private String _name;
	
	/**
	 * When loadUrl is true, the HTTP request runs on the calling thread and the constructor does
	 * not return until it finishes or times out.
	 */
	public FlurryOffer(Offer rawOffer, boolean loadUrl){
		_name = rawOffer.getName();
		_price = rawOffer.getPrice();
		_rawUrl = rawOffer.getUrl();
		// Keeps the id as decimal text, for example 123 becomes "123"; onPerformAction parses it
		// back to a long.
		_id = rawOffer.getId() + "";
		initImage(rawOffer);
		if(loadUrl){
			lazyLoadMarketUrl();
		}
		
		// Adds the short provider tag in front of the display name, so "Some Game" becomes "FLY,
		// Some Game".
		if(CompileTimeCondition.SHOW_OFFER_PROVIDERS){
			_name = getOfferProviderName(true) + ", " + _name;
		}
	}
	
	
	public FlurryOffer(Offer rawOffer){
		this(rawOffer, true);
	}
	
	/**
	 * Both timeouts are in milliseconds and are applied through the Apache HTTP parameters.
	 */
	private static HttpParams createHttpParams(int connectiontimeout, int sockettimeout){
		HttpParams hpar = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(hpar, connectiontimeout);
		HttpConnectionParams.setSoTimeout(hpar, sockettimeout);
		return hpar;
	}
	
	@Override
	public String getOfferProviderName(boolean short_name) {
		return short_name ? "FLY" : "Flurry";
	}


	@Override
	public String getUniqueId() {
		// Built on first use and cached; id "123" gives "Flurry:123", which getPictureId also
		// returns.
		if(_uniqueId == null)
			_uniqueId = "Flurry:" + _id;
		return _uniqueId;
	}
	
	
	/**
	 * Does nothing if the raw URL is null or empty. A non-200 status leaves _offerUrl as it was,
	 * and any exception sets it to null.
	 */
	public void lazyLoadMarketUrl(){
		if(!StringExtra.isNullOrEmpty(_rawUrl)){
			// Allows 15 s to connect and 20 s between reads.
			HttpParams hpar = createHttpParams(15000, 20000);
			DefaultHttpClient httpClient = new DefaultHttpClient(hpar);
			try{
				HttpGet httpGet = new HttpGet(_rawUrl);
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				
				Ln.x("fc_tmp", "FlurryOffer - StatusCode: %d", statusCode);
				if(statusCode == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					Ln.d("fc_tmp", "FlurryOffer - Entity: %s", entity);
					if(entity != null){
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						entity.writeTo(output);
						// The response body, decoded with the platform default charset, becomes
						// the offer URL.
						_offerUrl = output.toString();
					}
				}
						
			} catch (Exception ex){
				ex.printStackTrace();
				_offerUrl = null;
			} finally {
				// A new client is created on each call, so its connection manager is shut down
				// here to release its connections, whether or not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * If the bytes cannot be decoded, BitmapFactory returns null, and hasPicture then reports
	 * false.
	 */
	private void initImage(Offer rawOffer){
		if(rawOffer != null){
			final byte[] imageData = rawOffer.getImage().getImageData();
			_image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}
	}
	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getDescription() {
		if(__description == null){
			__description = FriendCallerApp.getAppContext().getString(R.string.flurry_offer_default_description);
		}
		return __description;
	}

	@Override
	public Bitmap getImageData(boolean large) {
		return _image;
	}

	@Override
	public String getOffertUrl() {
		return _offerUrl;
	}

	@Override
	public int getPrice() {
		return _price;
	}

	@Override
	public int getReward() {
		// Reward is 30 when the price is zero and 48 for any other price.
		return getPrice() == 0 ? 30 : 48;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public boolean isValid() {
		// Valid when the id text is non-empty.
		return !(StringExtra.isNullOrEmpty(_id));
	}

	@Override
	public EnumSet<OfferType> getType() {
		return EnumSet.of(OfferType.Free, OfferType.Download);
	}


	@Override
	public boolean isFree() {
		return true;
	}


	@Override
	public String getPictureId() {
		return getUniqueId();
	}


	@Override
	public void setSmallPictureUrl(String smallPictureUrl) {
		// not used here
		
	}


	@Override
	public String getSmallPictureUrl() {
		return null;
	}


	@Override
	public void setLargePictureUrl(String largePictureUrl) {
		// Not used here
	}


	@Override
	public String getLargePictureUrl() {
		return null;
	}


	@Override
	public boolean hasPicture() {
		return _image != null;
	}


	@Override
	public int getDefaultPictureRef() {
		return 0;
	}


	@Override
	public boolean getLastPictureLoadFailed() {
		return false;
	}





	@Override
	public void setLastPictureLoadFailed(boolean value) {
		
	}


	@Override
	public String getPictureUrl(boolean isAlternativePicture) {
		return null;
	}


	/**
	 * The large flag is ignored; this always returns the decoded Bitmap, which may be null.
	 */
	@Override
	public Bitmap getLocalPicture() {
		return getImageData(false);
	}
	
	@Override
	public int getPriority() {		
		return 10;
	}


	@Override
	public boolean isTopOffer() {		
		return true;
	}


	@Override
	public boolean onPerformAction(Context context) {
		boolean success = false;
		try{
			long id = Long.parseLong(_id);			
			success = Flurry.acceptOffer(context, id);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(!success){
			Toast.makeText(context, context.getString(R.string.GeneralError), Toast.LENGTH_SHORT).show();
		}
		return success;
		
	}


	@Override
	public int compareTo(IOffer another) {
		return OfferComparator.instance().compare(this, another);
	}



}
