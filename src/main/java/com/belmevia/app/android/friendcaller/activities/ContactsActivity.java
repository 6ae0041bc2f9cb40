/*
 * Tab screen that lists contacts, with loading handed to a ContactLoaderHandler that receives this
 * activity as its Mediator together with the list view. The handler's onCreate and onDestroy are
 * tied to the activity's own. Header changes requested through enableEditButton are posted to the
 * activity's Handler. Activity results are sent as rich media to the friend held in the
 * "active_friend" selection.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.ContactLoaderHandler;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.RichMediaResultHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Set;

public class ContactsActivity extends BaseTabActivity implements ContactLoaderHandler.Mediator{

	public static final int __menuEditIndex = 0;
	public static final int __menuInviteIndex = 1;
	
	
	private ViewContacts _viewFriends;
	private ContactLoaderHandler _loaderHandler; 
	
    /**
     * Bound to the thread that constructs the activity; enableEditButton posts its view changes
     * here.
     */
    private final Handler _handler = new Handler();
    		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);  
        Ln.d("fc_tmp", "----onStart() - icicle: %s", icicle);
    
        _viewFriends = (ViewContacts)LayoutInflater.from(this).inflate(R.layout.view_contacts, null);
        setContentView(_viewFriends);
        
        // Attaches the contact-action slider layout as this tab's context slider.
        activateContextSlider(R.layout.slider_context_contact_action);
        
		/*
		 * handles loading contacts
		 */
		_loaderHandler = new ContactLoaderHandler(this, _viewFriends);
		// Created only after the content view is set, so the handler works with an attached view.
		_loaderHandler.onCreate();
	}
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	Ln.d("fc_tmp", "----onStart()");
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
    	Ln.d("fc_tmp", "----onResume()");
	}


	@Override
	protected void onPause() {
		super.onPause();
		
    	Ln.d("fc_tmp", "----onPause()");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the loader handler's onCreate call in onCreate.
		_loaderHandler.onDestroy();
		
    	Ln.d("fc_tmp", "----onDestroy()");
	}
	

    
    public Handler getActivityHandler(){
    	return _handler;
    }


	@Override
	protected boolean ignoreSearchPressedHandling() {
		return false;
	}


	@Override
	protected boolean ignoreBackPressedHandling() {
		return false;
	}


	@Override
	protected void onBackButtonPressed() {
		// Back first returns a selection or edit mode to Normal; only in Normal does the base
		// class handle it.
		if(_viewFriends.getModus() != ContactsListModus.Normal){
			_viewFriends.setModus(ContactsListModus.Normal);
		}else{
			super.onBackButtonPressed();
		}
	}
	

	@Override
	public BaseView getView() {
		return _viewFriends;
	}

	public void setHeaderHandler(BaseHeaderHandler headerHandler) {
		_viewFriends.setHeaderHandler(headerHandler);
	}


	@Override
	public void enableEditButton(final boolean enabled) {
		// Posting keeps the header and mode changes on the handler thread even when the loader
		// side calls from elsewhere.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if(_viewFriends.getHeader() != null)
					_viewFriends.getHeader().getButtonLeft().setEnabled(enabled);
				
				// Disabling the button also forces Normal mode, so the list is not left in a mode
				// whose header button can no longer be pressed.
				if(!enabled && _viewFriends != null)
					_viewFriends.setModus(ContactsListModus.Normal);
			}
		});		
	}
	
    @Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Only the first element returned by the set's iterator receives the message; with an
    	// empty or null selection the result is ignored.
    	final Set<String> selection = SelectionManager.instance().getSelection("active_friend");
    	if(selection != null && !selection.isEmpty()){
    		try{
    			String activeFriend = selection.iterator().next();
    			Ln.d("fc_tmp", "ContactsActivity.onActivityResult() - send rich message to: %s", activeFriend);
    			ToastExtra.showToast(this, R.string.message_sending_message, Toast.LENGTH_SHORT, Gravity.CENTER);   			
    			RichMediaResultHandler.instance().onActivityResult(this, activeFriend, requestCode, resultCode, data);
    			
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    	}
    	
    }


	@Override
	public FragmentActivity getLoaderActivity() {
		return this;
	}


}
