/*
 * Registration screen that pre-fills the form, keeps it across recreation and collects a profile
 * picture. On Eclair and later the email and name come straight from the device; older systems
 * request an account, whose result comes back through onActivityResult. Picking an image and
 * taking a photo both end in a crop request. The cropped bitmap is saved as a PNG and shown in the
 * form, and getPicture returns its path. The back key is handled by hand: it opens the startup
 * screen and finishes this one instead of just closing.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.views.register.ViewContentRegister;
import com.belmevia.app.android.friendcaller.views.register.ViewRegister;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class RegisterActivity extends BaseActivity {
	
	public static final String RESULT_KEY = "register_result_key";
	public static final int RESULT_CODE = 1; 	
	
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; a value is restored
	 * only under the same key it was written with.
	 */
	private static final String __stateFirstName = "stateFirstname";
	private static final String __stateLastName = "stateLastame";
	private static final String __stateEmail = "stateEmail";
	private static final String __stateAcceptTerms = "stateAccept";
	/**
	 * Set by a back key-down with repeat count 0 and checked on key-up, so a back key-up without a
	 * matching down is passed on to the default handling.
	 */
	private boolean _isTrackingBackButton = false;
	/**
	 * Null until a cropped photo has been saved.
	 */
	private String _picturePath;
    private ViewRegister _view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        _view = (ViewRegister)LayoutInflater.from(this).inflate(R.layout.view_register, null);


		// Build.VERSION.SDK is a string and has to be parsed; below Eclair (API 5) the account
		// arrives asynchronously as a GET_ACCOUNT result instead of being read here.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR){
        	requestAccount();
        }else{
            final String account = DeviceExtra.getDefaultAccount(this);
            final StringPair name = DeviceExtra.getProfileName(this);   		

            if(account != null){
            	((ViewContentRegister)_view.getContent()).setEmail(account);
            }

            // The pair's key is used as the first name and its value as the last name.
            if(name != null){
            	((ViewContentRegister)_view.getContent()).setFirstname(StringExtra.toNiceString(name.key));
            	((ViewContentRegister)_view.getContent()).setLastname(StringExtra.toNiceString(name.value));
            }
        }

        ((ViewContentRegister)_view.getContent()).onExternalInitDone();
        // Set only after the form is pre-filled and onExternalInitDone has run on the content.
        setContentView(_view);
    }
	
	private void requestAccount() {
		// A failed account request is only printed, and the email field stays as it was.
		try{
			GoogleLoginServiceHelper.getAccount(this, ActivityRequestCodes.GET_ACCOUNT, true);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onEvent(FlurryEventType.ShowRegisterSrceen);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the three form fields and the terms flag under the keys that
		// onRestoreInstanceState reads back.
		final RegistrationData rd = getRegistrationData();

		outState.putString(__stateFirstName, rd.getFirstName());
		outState.putString(__stateLastName, rd.getLastName());
		outState.putString(__stateEmail, rd.getEmail());
		outState.putBoolean(__stateAcceptTerms, accaptTerms());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each non-null saved value overwrites the matching field, and
		// super.onRestoreInstanceState runs only when both the view and its content exist.
		if(_view != null){
			final ViewContentRegister vcr = (ViewContentRegister)_view.getContent();
			if(vcr != null){
				final String firstname = savedInstanceState.getString(__stateFirstName);
				final String lastname= savedInstanceState.getString(__stateLastName);
				final String email = savedInstanceState.getString(__stateEmail);
				// getBoolean yields false when the key is absent; the result is boxed here.
				final Boolean accept = savedInstanceState.getBoolean(__stateAcceptTerms);
				
				if(firstname != null){
					vcr.setFirstname(firstname);
				}
				
				if(lastname != null){
					vcr.setLastname(lastname);
				}

				if(email != null){
					vcr.setEmail(email);
				}

				if(accept != null){
					vcr.setAcceptTerms(accept);
				}

				super.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The first back key-down is consumed by returning true, so the default back action does
		// not fire; any other key clears tracking and goes to super.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			_isTrackingBackButton = true;
	    }
		else{
			_isTrackingBackButton = false;
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// A back press with its down seen (down sets the flag, up arrives) opens StartupActivity
		// and finishes this activity; every other key-up goes to super.
		if ( keyCode == KeyEvent.KEYCODE_BACK && _isTrackingBackButton) {
			_isTrackingBackButton = false;
			
			// Back leaves the registration and returns to the startup screen
			ActivityExtra.startActivity(this, StartupActivity.class);
			finish();
	    }
		
		else{
			ret = super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the view or its content is missing.
	 */
	private RegistrationData getRegistrationData(){
		RegistrationData ret = null;
		if(_view != null){
			final ViewContentRegister vcr = (ViewContentRegister)_view.getContent();
			if(vcr != null){
				ret = vcr.getRegistrationData();
			}
		}
		
		return ret;
	}
	
	private boolean accaptTerms(){
		boolean ret = false;
		
		if(_view != null){
			final ViewContentRegister vcr = (ViewContentRegister)_view.getContent();
			if(vcr != null){
				ret = vcr.acceptTerms();
			}
		}
		
		return ret;
	}
	
	/**
	 * Path of the last cropped PNG, or null when none was saved.
	 */
	public String getPicture(){
		return _picturePath;
	}

	
    /**
     * Handles the results of account picking, image picking, taking a photo and cropping it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        
    	Ln.d("fc_tmp", "RegisterActivity.onActivityResult() - %d / %d", requestCode, resultCode);
    	
    	// Cancelled or failed results are dropped for every request code.
    	if (resultCode != RESULT_OK) {
             return;
        }

        try {
            // TAKE_PHOTO and PICK_IMAGE both lead to cropImage, whose result comes back here as
            // CROP_PHOTO, so the picture is only stored after the crop step.
            switch (requestCode) {
                case ActivityRequestCodes.GET_ACCOUNT:
                	handleGetAccount(data);
                	break;
                	
                case ActivityRequestCodes.TAKE_PHOTO:
                	handleTakePhoto(data);
                	break;
                	
                case ActivityRequestCodes.PICK_IMAGE:
                	handlePickImage(data);                	
                	break;
                	
                case ActivityRequestCodes.CROP_PHOTO:{
                	handleCropPhoto(data);
                	break;
                }
            }
            
        } catch (final Exception e) {
            e.printStackTrace();            
        }        
        
    }
        
    /**
     * Finds the file path of the chosen image by querying the MediaStore DATA column of the
     * returned URI. The cursor is closed in the finally block, and the file is then sent to the
     * crop step.
     */
    private void handlePickImage(Intent data){
    	Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String filepath;
        try {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filepath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        
        cropImage(new File(filepath));
    }
    
    private void handleGetAccount(Intent data){    	
        // Each extra is read as a string array, and the first account of each sets the email, so
        // with several extras the last one processed wins.
        for(final String key : data.getExtras().keySet()){
        	final String[] accounts = data.getExtras().getStringArray(key);
        	Ln.d("accounts", "Accounts: %s", Arrays.toString(accounts));
        	
        	if(accounts.length > 0){
        		((ViewContentRegister)_view.getContent()).setEmail(accounts[0]);
        	}
        }    	
    }
    
    private void handleCropPhoto(Intent data){
    	try {			
			Bundle extras = data.getExtras();
			if (extras != null) {
			    // The bitmap is in the "data" extra because cropImage asks for return-data.
			    Bitmap photo = extras.getParcelable("data");
			    
			    // Uses one fixed file name, so each crop overwrites the previous picture.
			    final String filepath = MediaExtra.getMediaPath(DownloadType.Image, ".friendcaller_tmp_picture_crop.png", true);
			    final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath));
			    try {
			        photo.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			    } finally {
			        bos.close();
			    }
			    // The path is stored and shown only after the stream has been written and closed
			    // without an exception.
			    setPicturePath(filepath);
			}	    	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void setPicturePath(final String path){
    	_picturePath = path;
		
		final ImageView iv = ((ViewContentRegister)_view.getContent()).getPicture();
		final ImageView ivOverlay = ((ViewContentRegister)_view.getContent()).getPictureOverlay();
		
		// ImageView skips reloading a URI equal to its current one, and every crop reuses the same
		// path, so clearing the drawable first forces the new picture to load.
		iv.setImageDrawable(null);
		iv.setImageURI(Uri.parse(_picturePath));
		// The overlay is hidden once a picture is set.
		ivOverlay.setVisibility(View.GONE);    	    	
    }
    
    private void handleTakePhoto(Intent data){
    	// The result intent is not used; the photo is read from this fixed path, which must match
    	// where the photo was written.
    	final String filepath = MediaExtra.getMediaPath(DownloadType.Image, ".friendcaller_tmp_picture.png", true);
    	Ln.d("fc_tmp", "ActivityResult: TAKE_PHOTO: %s", filepath);
    	
    	File f = new File(filepath);
    	cropImage(f);    	
    }
    
    private void cropImage(File f){
		// Asks for a square crop (aspect 1:1) scaled to 120 by 120 pixels, returned as a bitmap in
		// the result extras rather than as a file; the result arrives with request code
		// CROP_PHOTO.
		Intent i = new Intent("com.android.camera.action.CROP");
    	i.setDataAndType(Uri.fromFile(f), "image/*");
    	i.putExtra("crop", "true");
    	i.putExtra("outputX", 120);
    	i.putExtra("outputY", 120);
    	i.putExtra("aspectX", 1);
    	i.putExtra("aspectY", 1);
    	i.putExtra("scale", true);
    	i.putExtra("return-data", true);    		
    	startActivityForResult(i, ActivityRequestCodes.CROP_PHOTO);
    }
}
