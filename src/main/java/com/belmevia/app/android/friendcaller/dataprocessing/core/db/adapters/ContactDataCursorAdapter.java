/*
 * Sectioned list adapter for contact rows. Every row inflates the one item layout given at
 * construction. bindView turns the row into a ContactData stub, using column indices cached on
 * first use, and passes it with the optional decorator to onUpdateView. That hook does nothing
 * here, so subclasses do the actual binding. Headers group contacts by the first character of the
 * group column, with foreign-friend users under their own localised header.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class ContactDataCursorAdapter extends SectionCursorAdapter {
	/**
	 * Stays null until setDecorator is called and is passed to onUpdateView as it is, so
	 * subclasses get null if none was set.
	 */
	private IDecorator<?, ContactData> _decorator;
	private final int _itemLayout;
	private int _flags = 0;
	private ColumnIndices _columIndices;
	
	/**
	 * groupColumnIndex is the cursor position the superclass hands back to getGroupName as
	 * groupColumn.
	 */
	public  ContactDataCursorAdapter(Context context, Cursor c, int itemLayout, int groupColumnIndex, int flags) {
		super(context, c, R.layout.std_list_header, R.id.list_header_title, groupColumnIndex); 
		_itemLayout = itemLayout;
		_flags = flags;
	}

	public ContactDataCursorAdapter(Context context, Cursor c, int itemLayout, int groupColumnIndex) {
		this(context, c, itemLayout, groupColumnIndex, 0);
	}
	
	public void setDecorator(IDecorator<?, ContactData> decorator) {
		_decorator = decorator;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(_itemLayout, parent, false);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		updateView(v, cursor);
	}

	/**
	 * Indices come from the first cursor that is bound and are reused afterwards; if building them
	 * left the field null, the row is skipped with an error log.
	 */
	private void updateView(View view, Cursor cursor) {
		initColumnIndices(cursor);
		
		if(_columIndices == null) {
			Ln.e("fc_error", "* * * Error: ContactCursorAdapter - Column indices are not initialzied!");
			return;
		}
		
		ContactData contact = getContactStub(cursor, _columIndices);
		
		onUpdateView(view, cursor, contact, _decorator);

	}
	
	protected void onUpdateView(View view, Cursor c, ContactData contact, IDecorator<?, ContactData> decorator) {}
	
	
	/**
	 * Copies the contact columns of the current row into a new ContactData. The favourite flag
	 * does not come from the cursor: it is looked up by user id in the contact extra provider.
	 */
	private static ContactData getContactStub(Cursor c, ColumnIndices columIndices) {
		if(columIndices == null)
			return null;
		
		ContactData data = new ContactData();
		data.userid = c.getString(columIndices.userid);
		data.eMail = c.getString(columIndices.email);
		data.firstname = c.getString(columIndices.firstname);
		data.name = c.getString(columIndices.lastname);
		int statusValue  = c.getInt(columIndices.status);
		
		data.status = OnlineStatus.create(statusValue);
		
		
		
		// Any non-zero value in the confirmed column counts as confirmed.
		data.confirmedToUser = c.getInt(columIndices.confirmed) != 0;
		data.openId_fb = c.getString(columIndices.fbid);
		
		data.userType = c.getInt(columIndices.usertype);

		data.imageLarge = c.getString(columIndices.largeImage);
		
		
		
		data.isFavorite = Providers.getContactExtraProvider().isFavorite(data.userid);
		
		return data;
	}
	
	
	
	/**
	 * Cached per instance, unlike the static cache in BoardCursorAdapter.
	 */
	private void initColumnIndices(Cursor c) {
		if(_columIndices == null) 
			_columIndices = new ColumnIndices(c);
	}
	
	@Override 
	protected String getGroupName(Cursor c, int groupColumn) {
		try {
			initColumnIndices(c);
	
			// user type 5 is grouped under the "unknown members" header
			if(c.getInt(_columIndices.usertype) == Contact.TYPE_FOREIGN_FRIEND) {
				return FriendCallerApp.getAppContext().getString(R.string.FriendsTableHeaderUnknownMembers);
			}
			else {
				String name = c.getString(groupColumn);
				if(StringExtra.isNullOrEmpty(name)) {
					return ":";
				} else {
					String firstChar = name.substring(0, 1);
					firstChar = firstChar.toUpperCase();
					if(firstChar.charAt(0) >= '0' && firstChar.charAt(0) <= '9')
						return "0-9";
					else
						return firstChar.toUpperCase();
				}
			}
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
			return " ";
		}
	}
	
	private static class ColumnIndices {
		/**
		 * Field initialisers run before this body, so if a lookup throws, the indices not yet
		 * reached stay -1.
		 */
		public ColumnIndices(Cursor c) {
			try {
				userid = c.getColumnIndex(BaseContactTable.Column.UserId.getName());
				firstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getName());
				lastname = c.getColumnIndex(BaseContactTable.Column.Lastname.getName());
				email =c.getColumnIndex(BaseContactTable.Column.Email.getName());
				usertype =c.getColumnIndex(BaseContactTable.Column.UserType.getName());
				confirmed =c.getColumnIndex(BaseContactTable.Column.Confirmed.getName());
				status =c.getColumnIndex(BaseContactTable.Column.Status.getName());
				fbid =c.getColumnIndex(BaseContactTable.Column.FacebookId.getName());
				smallImage = c.getColumnIndex(BaseContactTable.Column.ImageSmall.getName());
				largeImage = c.getColumnIndex(BaseContactTable.Column.ImageLarge.getName());
				
	
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public int userid = -1;
		public int firstname = -1;
		public int lastname = -1;
		public int email = -1;
		public int confirmed = -1;
		public int status = -1;
		public int fbid = -1;
		public int usertype = -1;
		public int smallImage = -1;
		public int largeImage = -1;
		
	}

}
