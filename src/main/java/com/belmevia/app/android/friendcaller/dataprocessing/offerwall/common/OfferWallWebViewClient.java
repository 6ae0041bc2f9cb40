/*
 * Watches an offer-wall WebView. Links to the two wall hosts load inside the view, while any other
 * link is handed to the listener as a clicked offer. A page-state field, set on page start,
 * decides whether a finished page counts as loaded offers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmevia.lib.android.friendcaller.util.LOG;

public class OfferWallWebViewClient extends WebViewClient {
	
	
    private IOfferWallListener _offerClickedListener;
    
    private enum PageState{
    	Redirected,
    	Started
    };
    
    private PageState _pageState;

	
	public OfferWallWebViewClient(IOfferWallListener listener){
		_offerClickedListener = listener;
	}
	
    
    @Override
	public void onPageFinished(WebView view, String url) {
    	// The listener hears about a loaded page only while the state is Started, which
    	// onPageStarted sets on every page start.
    	if(_pageState == PageState.Started){
    		_offerClickedListener.onOffersLoaded();    		
    	}
	}


	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	boolean res = true;
    	// Wall pages are loaded in this view and marked Redirected. The next page start then sets
    	// the state back to Started.
    	if(url.contains("panel.gwallet.com") || url.contains("iframe.sponsorpay.com")){
    		_pageState = PageState.Redirected;
    		view.loadUrl(url);
    		res = false;
    	}
    	else{
	    	// Every other URL returns true, so the WebView does not load it. This holds even when
	    	// there is no listener.
	    	if(_offerClickedListener != null){
	    		LOG.d("tmp", "shouldOverrideUrlLoading - OnOfferClicked");
	    		_offerClickedListener.onOfferClicked(url);
	    		res = true;
	    	}
    	}
        return res;
    }

    
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		_pageState = PageState.Started;
	}
}
