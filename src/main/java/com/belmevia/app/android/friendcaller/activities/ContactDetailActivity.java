/*
 * Shows one entry that may join a friend part (first) with a local phone contact part (second),
 * identified by a friend id and a contact id passed in the starting intent. onCreate builds the
 * joined entry and registers an observer on the contacts provider, which reloads the contact part
 * whenever local contacts change. Deleting goes from the menu to a confirmation dialog, then to
 * delete(), then to a blocking task that removes either the friend part or the contact part. On
 * success the other part stays on screen, or the activity finishes if nothing is left. The fields
 * _friendId and _contactId are shared by these paths and are reset after every change.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.activities.menus.ContactDetailMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.RichMediaResultHandler;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.contactdetail.ViewContactDetail;
import com.belmevia.app.android.friendcaller.views.contactdetail.ViewContentContactDetail;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.androidlog.Ln;

public class ContactDetailActivity extends OnlineSensitiveBaseActivity {
	
	/**
	 * String array extra: index 0 is the friend id, index 1 the contact id; onCreate finishes when
	 * it has fewer than two entries.
	 */
	public static final String EXTRA_DATA_IDS = "extra_data_ids";
	/**
	 * Int extra, default 0, compared with Contact.TYPE_LOCAL_CONTACT in createContact to decide
	 * whether a friend part is loaded.
	 */
	public static final String EXTRA_DATA_USER_TYPE = "extra_data_usertype";
    /**
     * Key under which the edit screen's result intent carries the contact id, read in
     * onActivityResult.
     */
    public static final String EDIT_CONTACT_RESULT_KEY = "edit_contact_result_key";     
	
	private ViewContactDetail _view;
	private ViewContentContactDetail _content;
	
	/**
	 * Starts from the intent, then is re-derived by updateIds and the delete success handlers; it
	 * is used for missed-call cleanup and rich media sending.
	 */
	private String _friendId; 
	private String _contactId;
	private int _userType;
	
	/**
	 * Snapshot of the displayed entry taken in delete(); the success runnables change it and show
	 * a clone of it.
	 */
	private JoinedContact _toDelete = null;
	
    private final Handler _handler = new Handler();
    
    /**
     * Callbacks are delivered through _handler, so they run on the thread that constructed the
     * activity.
     */
    private final ContentObserver _contactObserver = new ContentObserver(_handler){

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);	
			try{
				JoinedContact current = _content.getData();
				// Only an entry with a contact part is reloaded; a friend-only entry has nothing
				// to refresh from the contacts provider.
				if(current == null || current.getSecond() == null){
					return;
				}
				// Uses the current _contactId, which onActivityResult may have replaced after an
				// edit.
				ContactData contactData = ContactExtra.fromLocalContact(ContactDetailActivity.this, _contactId);
				
	            // The reloaded data replaces only the contact part; any friend part is kept.
	            JoinedContact updated = current.clone();
	            updated.setSecond(contactData);
	            _content.setData(updated);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	};

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		_view = (ViewContactDetail)LayoutInflater.from(this).inflate(R.layout.view_contact_detail, null);
		
		_content = (ViewContentContactDetail)_view.getContent();
        
        if(_content != null){
            Bundle extras = getIntent().getExtras();
            if(extras == null){
                Ln.e("error", "ContactDetail - data is null!");
                finish();
                return;
            }
            
            // For example {"f1", "c7"} sets the friend id to "f1" and the contact id to "c7";
            // extra entries are ignored.
            String[] ids = extras.getStringArray(EXTRA_DATA_IDS);
            if(ids == null || ids.length < 2){
                Ln.e("error", "ContactDetail - data is invalid!");
                finish();
                return;
            }
            _friendId = ids[0];
            _contactId = ids[1];
            _userType = extras.getInt(EXTRA_DATA_USER_TYPE, 0);
            Ln.d("fc_tmp", "ContactDetailActivity.onCreate() - friend: %s, contact: %s, type: %d", _friendId, _contactId, _userType);
            
            JoinedContact contact = createContact(_friendId, _contactId, _userType);
            
            _content.setData(contact);
            // Reconciles the ids with what the joined entry really holds, so an id whose part is
            // missing becomes null.
            updateIds(contact);

            // A local-only entry has its header right button disabled.
            if(contact.isLocal()){
            	_content.getBaseView().getHeader().getButtonRight().setEnabled(false);
            }
            // Descendant notifications are on, so a change under any contact URI triggers
            // onChange.
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _contactObserver);
            
        }else{
            assert(false);
        }
        
        setContentView(_view);
        
        /*
         * Remove any missed calls from this id, as we are showing the contact detail page
         */
        MissedCallContentProvider.remove(this, _friendId);

        
    }

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops provider callbacks from reaching a destroyed activity.
		getContentResolver().unregisterContentObserver(_contactObserver);
	}


	/**
	 * Reads the _friendId/_contactId fields rather than its parameters; onCreate sets them just
	 * before calling, so both hold the same values. Any type other than local loads both parts by
	 * id, while a local contact loads only the contact part and leaves the first part null.
	 */
	private JoinedContact createContact(String friendId, String contactId, int usertype){
    	JoinedContact result = null;
    	// user type 6: local contact that is not a friend
    	if(usertype != Contact.TYPE_LOCAL_CONTACT){
    		result = new JoinedContact(this, _friendId, _contactId);
    	}else{
    		ContactData contact = ContactExtra.fromLocalContact(this, _contactId);
    		result = new JoinedContact(null, contact);
    	}
    	
    	return result;
    } 
   
    @Override
    protected void onResume() {
    	// Logs the full call stack at error level on every resume.
    	Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());        	
    	super.onResume();
    }
    
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Flurry.onEvent(FlurryEventType.ShowUserDetails);
    }


    @Override
    protected void onStop() {
    	Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());            	
    	
		super.onStop();
	}

	/**
	 * Shares the activity lock with updateIds and only swaps the id; the display is refreshed the
	 * next time the observer fires.
	 */
	public synchronized void setContactId(String id){
    	_contactId = id;
    }
    
    
	private synchronized void updateIds(JoinedContact contact){
		if(contact != null){
			// Both ids are cleared first, so a part that is absent always leaves its id null.
			_friendId = null;
			_contactId = null;
			if(contact.isFriend()){
				_friendId = contact.getFirst().userid;
			}
			if(contact.isContact()){
				_contactId = contact.getSecond().userid;
			}
		}
	}


	@Override
	public BaseView getView() {
		return _view;
	}
	
 


	@Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the edit screen, only the returned contact id is taken, and any exception is
        // dropped.
        if(requestCode == ActivityRequestCodes.EDIT_CONTACT){
            try{
                String contactId =  data.getStringExtra(EDIT_CONTACT_RESULT_KEY);
                if(contactId != null ){
                    setContactId(contactId);
                }
            }catch(Exception ex){}
        }else if(!StringExtra.isNullOrEmpty(_friendId)){
        	ToastExtra.showToast(this, R.string.message_sending_message, Toast.LENGTH_SHORT, Gravity.CENTER);
            RichMediaResultHandler.instance().onActivityResult(this, _friendId, requestCode, resultCode, data);
        }
    }



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		for(MenuItemStub curItemStub : ContactDetailMenuStub.instance().getMenuItems()){
			// Group 0 and order 0 for every item, so the menu keeps the stub list's order.
			MenuItem curItem = menu.add(0, curItemStub.id, 0, curItemStub.title);
			curItem.setIcon(getResources().getDrawable(curItemStub.iconId));
		}			
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Maps the Android item id back to the stub enum; Favorite toggles at once, while Delete
		// asks for confirmation first.
		ContactDetailMenuStub.ItemId id = ContactDetailMenuStub.ItemId.create(item.getItemId());
		
		switch(id){
		case Favorite:
			onMenuFavorite();
			break;
		case Delete:
			showDeleteConfirmationDialog();
			break;
		default:
			assert(false);
			break;
		}
		
		return true;
	}



	private void onMenuFavorite() {
		_content.toggleFavorite();
	}



	public synchronized void showDeleteConfirmationDialog(){
    	// Confirm runs delete(); Cancel has a null listener and just dismisses the dialog.
    	new AlertDialog.Builder(this)
    					 .setMessage(R.string.ConfirmDeletion)
    					 .setPositiveButton(R.string.ButtonConfirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
						})
						.setNeutralButton(R.string.ButtonCancel, null)
						.show();
    }
    
    public synchronized void delete(){
    	// Deletion proceeds only when handleMustBeOnline returns false; otherwise nothing is
    	// removed.
    	if(ConnectionGuard.handleMustBeOnline(this) == false){
    		_toDelete = _content.getData();
    		// The friend part takes precedence: an entry that is both friend and contact loses its
    		// friend part first, and the contact part stays displayed.
    		if(_toDelete.isFriend()){
    			deleteFriend();
    		}else{
    			deleteContact();
    		}
    	}
    }


	private void deleteContact() {
		if(_toDelete != null){
			LongBlockingTask task = new LongBlockingTask(
					this, 
					new RunnableWithResult() {
						@Override
						public boolean run() {
							// The boolean result selects which of the two messages below the task
							// shows.
							return FriendCallerServiceMediator.instance().removeContact(_toDelete.getSecond());
						}
					}, 
					getResources().getString(R.string.ContactsDeleteSuccessful), 
					getResources().getString(R.string.ContactsDeleteFailed));

			// After success, a remaining friend part is kept, its id becomes _friendId and a clone
			// is shown, since setData gets a fresh object; with no friend part the page closes.
			task.setPositiveRunnable(new Runnable() {
				@Override
				public void run() {
					if(_toDelete.getFirst() != null){
						_toDelete.setSecond(null);
						_friendId = _toDelete.getFirst().userid;
						_content.setData(_toDelete.clone());
					}else{
						finish();
					}
				}
			});
			
			task.showNegativeFinishMessageAsToast(false);
			task.run();
			
		}
	}



	private void deleteFriend() {
		LongBlockingTask task = new LongBlockingTask(
				this, 
				new RunnableWithResult() {
					@Override
					public boolean run() {
						return FriendCallerServiceMediator.instance().removeFriend(_toDelete.getFirst());
					}
				}, 
				getResources().getString(R.string.FriendsDeleteSuccessful), 
				getResources().getString(R.string.FriendsDeleteFailed));

		task.setPositiveRunnable(new Runnable() {
			@Override
			public void run() {
				// Mirrors deleteContact: a remaining contact part stays displayed under its id,
				// otherwise the page closes.
				if(_toDelete.getSecond() != null){
					_toDelete.setFirst(null);
					_contactId = _toDelete.getSecond().userid;
					_content.setData(_toDelete.clone());
				}else{
					finish();
				}
			}
		});
		
		task.showNegativeFinishMessageAsToast(false);
		task.run();
		
	}



	@Override
	protected boolean ignoreBackPressedHandling() {
		return false;
	}



	@Override
	protected void onBackButtonPressed() {
		// Back first leaves edit mode; a second back finishes the activity.
		ViewContentContactDetail.Modus modus = _content.getModus();
		if(modus == ViewContentContactDetail.Modus.Edit){
			_content.toggleEditModus();
		}else{
			finish();
		}
	}

}
