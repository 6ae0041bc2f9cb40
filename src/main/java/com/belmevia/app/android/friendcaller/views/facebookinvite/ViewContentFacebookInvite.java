/*
 * Loads the signed-in user's Facebook friends on a LongBlockingTask and shows them in a ListView
 * through a MatrixCursor laid out like the contact table. Inflation leads through initChildren and
 * initList to refreshFriends. The fetch runnable fills a name-sorted set from the raw JSON friend
 * list. The runnable given to setPositiveRunnable turns each friend into a cursor row and installs
 * a new decorated FbInviteCursorAdapter. The _isRefreshingActive flag is shared between
 * refreshFriends and the fetch runnable so that a refresh made while a fetch is running starts no
 * second task.
 */
package com.belmevia.app.android.friendcaller.views.facebookinvite;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.FbInviteCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.facebook.FacebookInviteListItemDecorator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.common.FacebookFriend;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewContentFacebookInvite extends BaseContent{
    private ListView _listView;
    /**
     * True only inside the fetch runnable's run, from just after the session check until its
     * finally block.
     */
    private boolean _isRefreshingActive;

	public ViewContentFacebookInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
        this._isRefreshingActive = false;
    }

	@Override
    protected void onFinishInflate(){
		// The list is bound and the first refresh begins before the base class's own inflation
		// step runs.
		initChildren();
		super.onFinishInflate();
    }

	private void initChildren(){		
		_listView = (ListView)findViewById(R.id.view_content_facebookinvite_listView);
		initActionListeners();
		initList();	
    }

	private void initActionListeners(){
		
	}
	
	private void initList(){
		refreshFriends();
	}	
	   
    /**
     * Synchronized on this view; while a fetch is active the call returns at once with no new
     * task.
     */
    public synchronized void refreshFriends(){
    	if(!_isRefreshingActive){
	    	final GetFacebookFriendsRunnable runnable = new GetFacebookFriendsRunnable();
	    	final LongBlockingTask task = new LongBlockingTask(getContext(), runnable);
	    	task.setPositiveRunnable(new Runnable() {
	    		@Override
	    		public void run() {
	    			// The set is the runnable's TreeSet, so rows are added in display-name order.
	    			final Set<FacebookFriend> result = runnable.getResult();
	    			removeFriendsAlreadyInList(result);
	    			updateCursor(result);
	    		}
	    	});
	    	task.run();
    	}
    }   
    
    private void updateCursor(final Set<FacebookFriend> friends){
        // A null set leaves the current adapter in place.
        if(friends!=null){
    		try{
            	// Columns and row values must line up; MatrixCursor.addRow throws if a row's
            	// length differs from the ten columns.
            	final MatrixCursor cursor = new MatrixCursor(getCursorColumns());
                for(FacebookFriend cur : friends){
                	Object[] row = friendToCursorRow(cur);
                	if(row!=null)
                		cursor.addRow(row);
                }
                
                
                final FbInviteCursorAdapter adapter = new FbInviteCursorAdapter(getContext(), cursor);
                adapter.setDecorator(new FacebookInviteListItemDecorator());
                // Every refresh replaces the whole adapter; if anything above throws, the
                // exception is printed and the old adapter stays.
                _listView.setAdapter(adapter);
    		}
    		catch(Exception ex){
    			ex.printStackTrace();
    		}
           
        }
    }
    
    // Row layout follows getCursorColumns()
    private static Object[] friendToCursorRow(FacebookFriend friend){
    	// A null friend gives a null row, which updateCursor skips; the user id fills both the
    	// user id and facebook id columns, so a friend with id 42 gets 42 in both.
    	return friend==null
    			? null
    			: new Object[]{
				friend.userid, // user id
				friend.name, // first name
				null, // last name
				null, // email
				0, // user type
				1, // confirmed
				0, // status
				friend.userid, // facebook id
				null, // small image
				null // large image
			};
    	
    	
    }

    /**
     * Ten column names whose order matches the values built in friendToCursorRow.
     */
    private String[] getCursorColumns(){
    	return new String[]{
				BaseContactTable.Column.UserId.getName(),
				BaseContactTable.Column.Firstname.getName(),
				BaseContactTable.Column.Lastname.getName(),
				BaseContactTable.Column.Email.getName(),
				BaseContactTable.Column.UserType.getName(),
				BaseContactTable.Column.Confirmed.getName(),
				BaseContactTable.Column.Status.getName(),
				BaseContactTable.Column.FacebookId.getName(),
				BaseContactTable.Column.ImageSmall.getName(),
				BaseContactTable.Column.ImageLarge.getName()
		};
    	
    	
    }
        
    private static void removeFriendsAlreadyInList(Set<FacebookFriend> fbFriends){
    }    
    
    @SuppressWarnings("unused")
	private synchronized void feedItemsProvider(Set<FacebookFriend> friends){
	}
    
    @SuppressWarnings("unused")
	public void setThisListAdapter(CustomExpandableListAdapter<FacebookFriend> adapter){}
    
	public List<FacebookFriend> getSelectedItems(){
    	return null;
    }
    
    public void selectAll(){
    }
    
    public void unselectAll(){
    }
    
    public void invertSelection(){
    }
    
    private class GetFacebookFriendsRunnable implements IRunnableWithResult{

    	/**
    	 * The set is ordered by display name, and null names sort last. Friends whose display
    	 * names are equal are ordered by user id, so each distinct friend is kept.
    	 */
    	final Set<FacebookFriend> _result = new TreeSet<FacebookFriend>(new Comparator<FacebookFriend>(){

			@Override
			public int compare(FacebookFriend lhs, FacebookFriend rhs) {
				final String n1 = lhs.getDisplayName();
				final String n2 = rhs.getDisplayName();
				
				// A named friend sorts before an unnamed one, so comparing "Ann" with null gives
				// -1, and two null names compare equal here.
				final int byName = n1 != null && n2 == null
						? -1
						: n2 != null && n1 == null
						? 1
						: n1 == null && n2 == null
						? 0
						: n1.compareTo(n2);
				// Ids are compared as strings, so a tie between ids 10 and 9 puts "10" first.
				return byName != 0
						? byName
						: String.valueOf(lhs.userid).compareTo(String.valueOf(rhs.userid));
			}    		
    	});
    	
    	public Set<FacebookFriend> getResult() {			
    		return _result;
    	}


		@Override
		public boolean run() {
			try{
				boolean result = false;
				// With no valid session it returns false without fetching and without touching the
				// flag.
				if(!FacebookManager.instance().getFacebook().isSessionValid()){
					return result;
				}
				_isRefreshingActive = true;
				final JSONArray rawFriends = FacebookManager.instance().getFriends(true);
				// A null friend list counts as success with an empty set, so the displayed list
				// becomes empty.
				if(rawFriends==null)
					return true;
				
				for(int i = 0; i < rawFriends.length(); ++i){
					// A malformed entry is printed and skipped; the remaining entries are still
					// added.
					try{
						final JSONObject curRawFriend = rawFriends.getJSONObject(i);
						final FacebookFriend curFriend = new FacebookFriend(curRawFriend);
						_result.add(curFriend);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				return result = true;
			}
			finally{
				// Resets the flag on every exit, including a thrown exception, so later refreshes
				// are not blocked.
				_isRefreshingActive = false;
			}
		}

		@Override
		public int getResultCode() {
			// Always 0; this runnable reports only success or failure through run.
			return 0;
		}
    }

	
}
