/*
 * Dial pad tab that inflates the dial pad view, checks the default country code on creation and
 * runs the interstitial offer check on each resume. A picked phone number comes back through
 * onActivityResult, where its number column is read from the contacts provider, converted to E.164
 * and placed into the dial pad content.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.util.DefaultCountryCodeHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialpad.ViewContentDialPad;
import com.belmevia.app.android.friendcaller.views.dialpad.ViewDialPad;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.thirdparty.common.InterstitialOfferHandler;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;

/**
 * Activity shown as "dial pad" to the user.
 * 
 */
public class DialPadActivity extends BaseTabActivity {

    private ViewDialPad _view;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        _view = (ViewDialPad) LayoutInflater.from(this).inflate(R.layout.view_dialpad, null);
        setContentView(_view);

        try
        {
            // Any failure in the country code check is printed and ignored, so the dial pad still
            // opens.
            DefaultCountryCodeHandler.instance().handleAssertDefaultCountryCode(this, null);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
       
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, including returning from a call, using the AfterPstnCall event
    	// type.
    	InterstitialOfferHandler.instance().process(this, InterstitialOfferHandler.EventType.AfterPstnCall);
    }


    @Override
    public BaseView getView() {
        return _view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.onEvent(FlurryEventType.ShowDialpad);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful PICK_NUMBER result is handled; every other result is ignored.
        if (requestCode == ActivityRequestCodes.PICK_NUMBER) {
            if (resultCode == RESULT_OK) {
                Uri contactData = intent.getData();
                // managedQuery ties the cursor to the activity's lifecycle; moveToNext positions
                // it on the first row.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToNext();

                try {
                    String number = cursor.getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Normalises the picked number to the international +country-code form before
                    // it is shown.
                    number = PhoneNumberConverter.instanceE164().convert(number);

                    ViewContentDialPad content = (ViewContentDialPad)getView().getContent();
                    content.setNumber(number);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.GeneralError),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
