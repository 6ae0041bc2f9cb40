/*
 * Holds the state and behaviour shared by offers: the constructor stores the feed values, filling
 * a missing id with a random UUID, and subclasses supply provider name and priority. The provider
 * name feeds the unique id, which also serves as picture id, and the click event logged when
 * onPerformAction opens the offer link. Picture URLs can be replaced later and a failed picture
 * load is kept in a flag; no image data or local picture is held.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.EnumSet;
import java.util.UUID;

public abstract class BaseOffer implements IOffer {

    private String _id;
	private String _uniqueId;
    private String _name;
    private String _description;
    private String _offerUrl;
    private String _largeImageUrl;
    private String _smallImageUrl;
    private EnumSet<OfferType> _type;
    private int _price;
    private int _reward; 

    public BaseOffer(
            String id,
            String name,
            String description,
            String offerUrl,
            String largeImageUrl,
            String smallImageUrl,
            EnumSet<OfferType> type,
            int price,
            int reward) {
        if(CompileTimeCondition.SHOW_OFFER_PROVIDERS) {
            // Calls the subclass's getOfferProviderName before its fields are initialised; with
            // the flag on, names look like "AAK, Some offer".
            name = getOfferProviderName(true) + ", " + name;
        }

        // A null id becomes a fresh random UUID, so offers built by this constructor never have a
        // null id.
        this._id = id == null ? UUID.randomUUID().toString() : id;
        this._name = name;
        this._description = description;
        this._offerUrl = offerUrl;
        this._largeImageUrl = largeImageUrl;
        this._smallImageUrl = smallImageUrl;
        this._type = type;
        this._price = price;
        this._reward = reward;
    }

    /**
     * getUniqueId on an offer built this way yields the provider name followed by ":null".
     */
    public BaseOffer() {
    }

    @Override
	public String getUniqueId() {
		// Built once and cached, e.g. "Aarki:" plus the id, so equal ids from different providers
		// stay distinct; the provider name must not change afterwards.
		if(_uniqueId == null) {
			_uniqueId = getOfferProviderName(false) + ":" + _id;
		}
		return _uniqueId;
	}

	@Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDescription() {
        return _description;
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
        return _reward;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public EnumSet<OfferType> getType() {
        return _type;
    }

    @Override
    public boolean isFree() {
        EnumSet<OfferType> type = getType();
        // An offer flagged both Free and NonFree counts as not free.
        return type.contains(OfferType.Free) && !type.contains(OfferType.NonFree);
    }


 

    @Override
    public String getPictureId() {
        return getUniqueId();
    }

    @Override
    public void setSmallPictureUrl(String url) {
        this._smallImageUrl = url;
    }

    @Override
    public String getSmallPictureUrl() {
        return _smallImageUrl;
    }

    @Override
    public void setLargePictureUrl(String url) {
        this._largeImageUrl = url;
    }

    @Override
    public String getLargePictureUrl() {
        return _largeImageUrl;
    }

    @Override
    public boolean hasPicture() {
        // True if either URL is non-empty, so getPictureUrl may still return null or empty for the
        // size asked.
        return  !StringExtra.isNullOrEmpty(_largeImageUrl) ||
                !StringExtra.isNullOrEmpty(_smallImageUrl);
    }

    @Override
    public int getDefaultPictureRef() {
        return 0;
    }

    @Override
    public boolean getLastPictureLoadFailed() {
        return _lastPictureLoadFailed;

    }

    @Override
    public void setLastPictureLoadFailed(boolean value) {
        this._lastPictureLoadFailed = value;
    }

    private boolean _lastPictureLoadFailed;

    @Override
    public String getPictureUrl(boolean isLargePicture) {
        return isLargePicture ? getLargePictureUrl() : getSmallPictureUrl();
    }

    @Override
    public boolean isTopOffer() {
    	return isFree() && getType() != null && !getType().contains(OfferType.Survey);
    }
    
    @Override
    public Bitmap getImageData(boolean isLargePicture) {
        return null;
    }

    @Override
    public Bitmap getLocalPicture() {
        return null;
    }

    @Override
    public boolean onPerformAction(Context context) {
    	boolean result = false;

        String offerUrl = getOffertUrl();
    	
    	// A null or empty URL does nothing and returns false, so no click event is logged.
    	if(!StringExtra.isNullOrEmpty(offerUrl)) {

    		Ln.d("fc_tmp", "Offer url: %s", offerUrl);

            Flurry.onEvent(FlurryEventType.OfferWallClicked, "Provider", getOfferProviderName(false));

            Intent startSurveyIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(getOffertUrl()));
			// NEW_TASK is needed because the context may not be an Activity, and Android refuses
			// to start an activity from such a context without it.
			startSurveyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startSurveyIntent);
			result = true;
		}
    	
		return result;
    }

    @Override
    public int compareTo(IOffer another) {
        // Ordering is decided entirely by OfferComparator, so sorting offers follows its rules.
        return OfferComparator.instance().compare(this, another);
    }
}
