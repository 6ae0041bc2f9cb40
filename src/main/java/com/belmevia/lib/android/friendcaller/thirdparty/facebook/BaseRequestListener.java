package com.belmevia.lib.android.friendcaller.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Common failure handling for async Facebook requests: each error callback logs the message under
 * the "Facebook" tag and prints the stack trace, so subclasses need only supply onComplete.
 */
public abstract class BaseRequestListener implements
		AsyncFacebookRunner.RequestListener {

	@Override
	public void onFileNotFoundException(FileNotFoundException exp, Object state) {
        try {
            // If logging throws, for example on a null message, the catch still prints the stack
            // trace.
            Log.e("Facebook", exp.getMessage());
            exp.printStackTrace();
        } 
        catch(Exception e) {
                // Note: always print if there has been an error
                exp.printStackTrace();
        }	

	}

	@Override
	public void onIOException(IOException exp, Object state) {
        try {
            Log.e("Facebook", exp.getMessage());
            exp.printStackTrace();
        } 
        catch(Exception e) {
                // Note: always print if there has been an error
                exp.printStackTrace();
        }	

	}

	@Override
	public void onMalformedURLException(MalformedURLException exp, Object state) {
        try {
            Log.e("Facebook", exp.getMessage());
            exp.printStackTrace();
        } 
        catch(Exception e) {
                // Note: always print if there has been an error
                exp.printStackTrace();
        }	

	}

	@Override
	public void onFacebookError(FacebookError exp, Object state) {
        try {
            Log.e("Facebook", exp.getMessage());
            exp.printStackTrace();
        } 
        catch(Exception e) {
                // Note: always print if there has been an error
                exp.printStackTrace();
        }	

	}

}
