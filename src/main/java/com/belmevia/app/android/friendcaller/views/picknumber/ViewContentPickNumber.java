/*
 * Lists reachable contacts from three sources and returns the tapped one to the calling Activity.
 * After inflation the view wires its listeners and starts two AsyncTasks: one loads recent chats
 * into _recentContacts and shows them, the other builds _allContacts from the device address book
 * and the app's friends and contacts providers. Each keystroke runs filterListData in another
 * task, rebuilding _filteredContacts, the list the adapter shows; filterListData and initListData
 * share the view's lock, so a filter waits for the full load. A tap puts the entry's number or
 * user id into the result Intent and finishes the Activity.
 */
package com.belmevia.app.android.friendcaller.views.picknumber;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ViewContentPickNumber extends BaseContent {

	/**
	 * Every entry built by initListData, sorted by name; searched when the filter text is not
	 * empty.
	 */
	private final ArrayList<Map<String, Object>> _allContacts = new ArrayList<Map<String, Object>>();
	/**
	 * Entries currently shown; SimpleAdapter reads this list directly and the item click indexes
	 * it by position.
	 */
	private final ArrayList<Map<String, Object>> _filteredContacts = new ArrayList<Map<String, Object>>();
	/**
	 * Entries from recent chats, shown while the filter text is empty.
	 */
	private final ArrayList<Map<String, Object>> _recentContacts = new ArrayList<Map<String, Object>>();

	private EditText _editTo;
	private ListView _listView;
	/**
	 * Kept so onDestroy can cancel whichever tasks are still running; _filterContactsTask is also
	 * replaced on each keystroke.
	 */
	private AsyncTask<Void, Void, Void> _initContactsTask = null;
	private AsyncTask<Void, Void, Void> _initRecentTask = null;
	private AsyncTask<String, Void, Void> _filterContactsTask = null;

	public ViewContentPickNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren() {
		_editTo = (EditText) findViewById(R.id.view_content_picknumber_edit_to);
		_listView = (ListView) findViewById(R.id.view_content_picknumber_listview);
		_listView.setFastScrollEnabled(true);
	}

	private void initActionListeners() {

		_editTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, so each keystroke starts a new filter pass.
				onFilterTextChanged(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		_editTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Ln.d("fc_tmp", "ViewContentPickNumber - _editTo.onEditorAction()");
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The editor action only hides the soft keyboard; returning true marks the action
				// as handled so nothing else reacts to it.
				imm.hideSoftInputFromWindow(_editTo.getWindowToken(), 0);
				return true;
			}
		});

		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long rowId) {
				Ln.d("fc_tmp", "ViewContentPickNunber.onCilcked() - %s", pos);
				try {
					// Guards against a tap landing while _filteredContacts is being cleared or
					// refilled in the background.
					if (pos <= _filteredContacts.size() - 1 && pos >= 0) {
						Map<String, Object> dataSet = _filteredContacts.get(pos);
						if (dataSet != null) {
							String number = (String) dataSet.get("Phone");
							if (!StringExtra.isNullOrEmpty(number)) {
								// If it is a phone number we just use it, otherwise we use the user id
								String s = StringExtra.isPhonenumber(number) ? number : (String)dataSet.get("Userid");
								
								// Address-book entries carry no Userid key, so s is null for them
								// and the Phone value is used instead; for an app contact whose
								// Phone shows an email, Userid holds the number passed to
								// addContactToList.
								if(StringExtra.isNullOrEmpty(s))
									s = number;

								Intent intent = new Intent();
								// The caller reads the chosen number or user id from this extra
								// after RESULT_OK.
								intent.putExtra("fc_extra_data_user_id", s);

								((Activity) getContext()).setResult(
										Activity.RESULT_OK, intent);
								
								Ln.d("fc_tmp", "ViewContentPickNunber.onCilcked() - %s", s);
								((Activity) getContext()).finish();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		// Order matters: views are looked up before listeners attach to them, and data loading
		// comes last because its onPostExecute sets an adapter on _listView.
		super.onFinishInflate();
		initChildren();
		initActionListeners();
		initContactsListData();
	}

	
	private void initContactsListData() {
		_initRecentTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					initRecentContacts();
					// Copies the recent entries into the shown list so the picker starts with
					// them; onPostExecute then binds the adapter on the UI thread.
					_filteredContacts.clear();
					_filteredContacts.addAll(_recentContacts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				updateListAdapter();
			}

		};
		_initRecentTask.execute();

		
		// Loads the full list used for filtering; its onPostExecute does nothing, since the recent
		// list stays shown until the user types.
		_initContactsTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					initListData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		};
		_initContactsTask.execute();
	}

	private void onFilterTextChanged(String s) {
		// The adapter is detached first because it reads _filteredContacts directly, and that list
		// is about to be cleared and refilled on a background thread.
		_listView.setAdapter(null);

		// cancel(true) may interrupt the previous task and suppresses its onPostExecute, so an
		// outdated result is not bound; the new task's filterListData still waits for the lock if
		// the old one is inside it.
		if (_filterContactsTask != null) {
			_filterContactsTask.cancel(true);
		}

		_filterContactsTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				if (params == null || params.length == 0
						|| !(params[0] instanceof String))
					return null;

				try {
					filterListData(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				updateListAdapter();
			}
		};

		// The filter text is passed as the task parameter, so the pass works on the text as it was
		// at this keystroke.
		_filterContactsTask.execute(s);

	}

	private void updateListAdapter() {
		// Name, Phone and Type are mapped in order to ccontName, ccontNo and ccontType; Type holds
		// a drawable resource id.
		SimpleAdapter adapter = new SimpleAdapter(
				getContext(), 
				_filteredContacts, 
				R.layout.view_content_picknumber_listitem, 
				new String[] { "Name", "Phone", "Type" }, 
				new int[] {	R.id.ccontName, R.id.ccontNo, R.id.ccontType });
		
		_listView.setAdapter(adapter);
	}

	/**
	 * Synchronized with initListData, so filtering never sees _allContacts half built.
	 */
	protected synchronized void filterListData(String s) {
		_filteredContacts.clear();

		// An empty filter shows the recent list again instead of all contacts.
		if (StringExtra.isNullOrEmpty(s)){
			_filteredContacts.addAll(_recentContacts);
		}
		else {
			// Matching is a case-insensitive substring test: the filter "Ann" becomes "ann" and
			// matches Name "Joanna" or an email containing "ann".
			String lowerCaseFilter = s.toLowerCase();

			for (Map<String, Object> curDataSet : _allContacts) {
				for (Map.Entry<String, Object> curEntry : curDataSet.entrySet()) {
					// Type and UserType hold Integers, so they are skipped before the String cast
					// below; every other non-null value, such as name, phone, email and user id,
					// is searched.
					if (curEntry.getKey().equals("Type"))
						continue;
					if (curEntry.getKey().equals("UserType"))
						continue;
					
					if (curEntry.getValue() == null)
						continue;

					if (((String) curEntry.getValue()).toLowerCase().contains(
							lowerCaseFilter)) {
						_filteredContacts.add(curDataSet);
						// The break adds each entry at most once even when several of its fields
						// match.
						break;
					}
				}
			}
		}
	}

	/**
	 * Cancels whichever of the three tasks were started; cancelled tasks skip onPostExecute, so no
	 * adapter is set after teardown.
	 */
	public void onDestroy() {
		try {
			if (null != _initContactsTask)
				_initContactsTask.cancel(true);

			if (null != _filterContactsTask)
				_filterContactsTask.cancel(true);

			if (null != _initRecentTask)
				_initRecentTask.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds _allContacts from the address book, then the friends provider, then the contacts
	 * provider, and sorts the result; the same person found in several sources stays as separate
	 * entries.
	 */
	public synchronized void initListData() {
		_allContacts.clear();
		initAddressbookData();
		initFriendCallerContacts(ContactContentProvider.CONTENT_URI_FRIENDS);
		initFriendCallerContacts(ContactContentProvider.CONTENT_URI_CONTACTS);

		// Sort AddressBook
		Collections.sort(_allContacts, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				int result = 0;
				try {

					final String lName = (String) lhs.get("Name");
					final String rName = (String) rhs.get("Name");

					// Two empty names compare equal; otherwise an empty name sorts first, and two
					// real names use String.compareTo, which is case-sensitive, so "Zoe" comes
					// before "adam".
					if (!(StringExtra.isNullOrEmpty(lName) && StringExtra.isNullOrEmpty(rName))) {
						result = StringExtra.isNullOrEmpty(lName) ? -1
								: StringExtra.isNullOrEmpty(rName) ? 1 : lName
								.compareTo(rName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
		});

	}

	private void initRecentContacts() {

		// Rebuilt from scratch on each call so repeated loads do not duplicate entries.
		_recentContacts.clear();

		Cursor c = null;
		try {

			// A null cursor or any failure is caught below and keeps whatever rows were already
			// added.
			c = getContext().getContentResolver().query(
					ChatContentProvider.createRecentChatUri(10),
					null,
					null,
					null,
					null);

			int colUserid    = c.getColumnIndex(BaseEventTable.Column.UserId.getName());
			int colFirstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getName());
			int colLastname  = c.getColumnIndex(BaseContactTable.Column.Lastname.getName());
			int colEmail     = c.getColumnIndex(BaseContactTable.Column.Email.getName());

			for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c
					.moveToNext()) {

				String userid = c.getString(colUserid);
				String firstname = c.getString(colFirstname);
				String lastname = c.getString(colLastname);
				String email = c.getString(colEmail);
				String displayName = ContactExtra.getDispalayName(firstname, lastname, email);

				// When no display name can be built, the user id is shown instead.
				if (StringExtra.isNullOrEmpty(displayName))
					displayName = userid;

				// A name that is itself a phone number is passed through
				// PhoneNumberCache.resolveNumber before display.
				if(StringExtra.isPhonenumber(displayName)) {
					displayName = PhoneNumberCache.instance().resolveNumber(displayName);
				}
				// userid serves as both the number and the Userid key; email, when set, becomes
				// the shown Phone value.
				addContactToList(_recentContacts, displayName, userid, email, Contact.TYPE_NONE);
			}

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}



	/**
	 * Loads one app contact provider into _allContacts; called once for friends and once for
	 * contacts.
	 */
	private void initFriendCallerContacts(Uri uri) {
		Cursor c = null;
		try {
			String[] projection = {
					BaseContactTable.Column.UserId.getName(),
					BaseContactTable.Column.Firstname.getName(),
					BaseContactTable.Column.Lastname.getName(),
					BaseContactTable.Column.Email.getName(),
					BaseContactTable.Column.UserType.getName(),
					BaseContactTable.Column.PhoneHome.getName(),
					BaseContactTable.Column.PhoneMobile.getName(),
					BaseContactTable.Column.PhoneWork.getName(),
					BaseContactTable.Column.PhoneOther.getName() ,
			};

			c = getContext().getContentResolver().query(
					uri,
					projection,
					null,
					null,
					null);

			Ln.d("fc_tmp", "----- initFriends() - %s", Arrays.toString(c.getColumnNames()));

			int idxUserid    = c.getColumnIndex(BaseContactTable.Column.UserId.getName());
			int idxFirst     = c.getColumnIndex(BaseContactTable.Column.Firstname.getName());
			int idxLast      = c.getColumnIndex(BaseContactTable.Column.Lastname.getName());
			int idxEmail     = c.getColumnIndex(BaseContactTable.Column.Email.getName());
			int idxUserType  = c.getColumnIndex(BaseContactTable.Column.UserType.getName());
			int idxHome      = c.getColumnIndex(BaseContactTable.Column.PhoneHome.getName());
			int idxWork      = c.getColumnIndex(BaseContactTable.Column.PhoneWork.getName());
			int idxMobile    = c.getColumnIndex(BaseContactTable.Column.PhoneMobile.getName());
			int idxOther     = c.getColumnIndex(BaseContactTable.Column.PhoneOther.getName());


			while (c.moveToNext()) {
				String id      = c.getString(idxUserid);
				String first   = c.getString(idxFirst);
				String last    = c.getString(idxLast);
				String email   = c.getString(idxEmail);
				int userType   = c.getInt(idxUserType);
				String home    = c.getString(idxHome);
				String work    = c.getString(idxWork);
				String mobile  = c.getString(idxMobile);
				String other   = c.getString(idxOther);

				String name = ContactExtra.getDispalayName(first, last, email);

				// Each row yields up to five entries: one for the user id with its email and user
				// type, and one each for the home, work, mobile and other phones with no email and
				// user type -1. addContactToList drops the empty ones, so a row with only a user
				// id and a mobile number gives two.
				addContactToList(_allContacts, name, id, email, userType);
				addContactToList(_allContacts, name, home, null, -1);
				addContactToList(_allContacts, name, work, null, -1);
				addContactToList(_allContacts, name, mobile, null, -1);
				addContactToList(_allContacts, name, other, null, -1);
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Builds one list row map; rows with a null, empty or literal "null" number, or with no name,
	 * are dropped silently.
	 */
	private static void addContactToList(ArrayList<Map<String, Object>> list, String name, String number, String email, int userType) {
		if(StringExtra.isNullOrEmpty(number) || "null".equals(number))
			return;
		
		Map<String, Object> data = new HashMap<String, Object>();

		String displayName = name;

		// Entries without a name are skipped
		if (StringExtra.isNullOrEmpty(displayName))
			return;

		int typeIcon = 0;
				
		// Phone numbers get the SMS icon, anything else, such as a user id, gets the message icon.
		if(StringExtra.isPhonenumber(number)) {
			typeIcon = R.drawable.std_icon_sms_normal_src;
		}
		else {
			typeIcon = R.drawable.std_icon_msg_normal_src;						
		}

		String userid = number;
		// The shown Phone is the email when one is given, else the number in E.164 form; Userid
		// keeps the number unconverted, and the item click falls back on it when Phone is not a
		// phone number.
		String s = StringExtra.isNullOrEmpty(email) ? PhoneNumberConverter.instanceE164().convert(number) : email;

		data.put("Name", name);
		data.put("Phone", s);
		data.put("Type", typeIcon);
		data.put("Email", email);
		data.put("UserType", userType);
		data.put("Userid", userid);

		list.add(data);
	}
	
	private void initAddressbookData() {
		Cursor peopleCursor = null;
		try {
			final ContentResolver cr = getContext().getContentResolver();
			// Only contacts with at least one number are fetched; the display-name order is later
			// replaced by the sort in initListData.
			peopleCursor = cr.query(
					ContactsContract.Contacts.CONTENT_URI, 
					null,
					ContactsContract.Contacts.HAS_PHONE_NUMBER + "<>'0'", 
					null,
					ContactsContract.Contacts.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC");

			int idxNumber = -1;
			int idxType = -1;

			while (peopleCursor.moveToNext()) {

				final String contactName = peopleCursor.getString(peopleCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				final String contactId = peopleCursor.getString(peopleCursor.getColumnIndex(ContactsContract.Contacts._ID));
				final String hasPhone = peopleCursor.getString(peopleCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// parseInt throws on a non-numeric value; the outer catch then ends the whole
				// scan, keeping the entries added so far.
				if (Integer.parseInt(hasPhone) > 0) {
					// The contact has a number, so query its phone entries
					final Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

					// Every phone query uses the same null projection, so the column indexes are
					// looked up on the first cursor and reused.
					if (idxNumber < 0) {
						idxNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					}

					if (idxType < 0) {
						idxType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					}

					while (phones.moveToNext()) {
						final String phoneNumber = phones.getString(idxNumber);
						// Address-book entries have only Name, Phone and Type, so filtering
						// searches name and number, and the item click falls back to the Phone
						// value.
						Map<String, Object> NamePhoneType = new HashMap<String, Object>();
						NamePhoneType.put("Name", contactName);
						NamePhoneType.put("Phone", PhoneNumberConverter
								.instanceE164().convert(phoneNumber));
						NamePhoneType.put("Type",
								R.drawable.std_icon_sms_normal_src);

						_allContacts.add(NamePhoneType);
					}

					phones.close();
				}

			}

			peopleCursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (peopleCursor != null) {
					peopleCursor.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
