/*
 * Shows the DID management web page inside a WebView signed in through the service session.
 * initWebView must run first: it creates the WebView, wires progress and navigation callbacks and
 * installs the session cookie, and only then does onCreate load a URL carrying the session key and
 * locale. The CompileTimeCondition.USE_TEST_DID flag picks the test or live host for both the URL
 * and the cookie. The WebView's history is saved and restored with the activity state.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Locale;

public class DIDActivity extends Activity {

    private WebView _webview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the page load so the cookie is already in place for the first request.
        initWebView();
        
        String sessionId = FriendCallerServiceMediator.instance().getSessionId();
        // Without a session the method returns before any load or setContentView, so no page is
        // shown.
        if(StringExtra.isNullOrEmpty(sessionId)){
        	Ln.e("fc_error", "onManageDidClicked() - sessionId is invalid: %s", sessionId);
        	return;
        }
    	String url = null;
    	// The query carries the session id and Locale.getDefault().toString(), for example
    	// "en_US".
    	if(CompileTimeCondition.USE_TEST_DID)
    		url = ("https://test.dialer.example/didmobile/index.html?fc_sessionkey=" + sessionId + "&locale=" + Locale.getDefault().toString());
    	else
    		url = ("https://www.dialer.example/didmobile/index.html?fc_sessionkey=" + sessionId + "&locale=" + Locale.getDefault().toString());

    	// Loads only on a fresh start; after recreation onRestoreInstanceState restores the
    	// WebView's saved state instead.
    	if(savedInstanceState == null){
           	Ln.d("fc_tmp", "Loading DID page");
           	_webview.loadUrl(url);
        }
    	
        setContentView(_webview);
    }	

    
    private void initWebView(){
        _webview = new WebView(this);
        // An initial scale of 1 percent is requested.
        _webview.setInitialScale(1);
        _webview.getSettings().setBuiltInZoomControls(true);
        _webview.getSettings().setJavaScriptEnabled(true);
        
        _webview.setWebChromeClient(new WebChromeClient(){

        	
        	
			@Override
            public void onProgressChanged(WebView view, int progress)
            {
                // For progress 40 the title reads "Loading... 40%" and the window progress becomes
                // 4000 of its 10000 maximum; at 100 the title returns to the screen name.
                DIDActivity.this.setTitle("Loading... " + progress + "%");
                DIDActivity.this.setProgress(progress * 100);
                if(progress == 100)
                	setTitle(R.string.ProfileManageDID);
            }        	
      
		});

        
        _webview.setWebViewClient(new WebViewClient()
        {
         
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
        		Ln.d("fc_tmp", "DidActivity - overrideUrlLoding() - %s", url);
        		
                // Every navigation is loaded in this same WebView, and returning true stops the
                // system from opening it elsewhere.
                view.loadUrl(url);
                return true;
            }



			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
        		Ln.d("fc_tmp", "DidActivity - onReceivedError() - %d / %s / %s", errorCode, description, failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}



			@Override
			public void onPageFinished(WebView view, String url) {
        		Ln.d("fc_tmp", "DidActivity - onPageFinished() - %s", url);
				super.onPageFinished(view, url);
			}



			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		Ln.d("fc_tmp", "DidActivity - onPageStarted() - %s", url);
				super.onPageStarted(view, url, favicon);
			}



			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg,
					Message continueMsg) {
        		Ln.d("fc_tmp", "DidActivity - onTooManyRedirects() - %s / %s", cancelMsg, continueMsg);
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
			}


        });

       // If no session cookie is available, only an error is logged and the page loads without it.
       String cookieString = FriendCallerServiceMediator.instance().getSessionCookie();
       if(StringExtra.isNullOrEmpty(cookieString)){
    	   Ln.x("fc_error", "* * * Error: Session cookie not available (DIDActivity)");
       }else{
           CookieSyncManager syncManager = CookieSyncManager.createInstance(_webview.getContext());
           CookieManager cookieManager = CookieManager.getInstance();
           cookieManager.setAcceptCookie(true);
           // Existing session cookies are cleared before the new one is set for the host chosen by
           // the same flag as the URL.
           cookieManager.removeSessionCookie();
    	   cookieManager.setCookie(CompileTimeCondition.USE_TEST_DID ? "https://test.dialer.example" : "https://www.dialer.example", 
    			   cookieString);
           // Syncs the cookie store so the cookie is in place for the load that follows.
           syncManager.sync();
       }


        
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Stores the WebView's back/forward list in the bundle, so a recreated activity does not
    	// reload from scratch.
    	_webview.saveState(outState);
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	_webview.restoreState(savedInstanceState);
    }
}
