/*
 * Keeps contacts in an in-memory SQLite database that install() registers under the contacts
 * authority. addContact writes through the resolver, and every insert, update and delete notifies
 * observers of the whole authority.
 */
package com.belmevia.stub.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's address book, Android's contacts provider (ContactsContract), which
 * Robolectric leaves out: one contact per raw contact, filled through RawContacts and Data as a
 * phone's accounts fill it, read through Contacts, Data, Phone, Email and PhoneLookup, and each
 * contact as a vCard.
 */
public class AddressBook extends ContentProvider {

	private SQLiteDatabase _db;

	/** Installs the phone's address book, empty, unless it is there. */
	public static void install() {
		if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null)
			Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
	}

	/** Writes a contact as the phone's accounts do: a raw contact, then its name, number and e-mail address (each may be null). */
	public static long addContact(String name, String number, String email) {
		install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, name, null }, { Phone.CONTENT_ITEM_TYPE, number, Integer.toString(Phone.TYPE_MOBILE) },
				{ Email.CONTENT_ITEM_TYPE, email, Integer.toString(Email.TYPE_HOME) } };
		for (String[] row : rows) {
			if (row[1] == null)
				continue;
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE, row[0]);
			values.put(ContactsContract.Data.DATA1, row[1]);
			values.put(ContactsContract.Data.DATA2, row[2]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
		for (int i = 1; i <= 15; i++)
			data.append(", data").append(i).append(" TEXT");
		_db.execSQL(data.append(")").toString());
		// the name is the structured name's, else the first e-mail address or number
		_db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, CAST(r._id AS TEXT) AS lookup, coalesce("
				+ "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'), "
				+ "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype IN ('" + Email.CONTENT_ITEM_TYPE + "', '" + Phone.CONTENT_ITEM_TYPE + "'))) AS display_name, "
				+ "CAST(EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number, "
				+ "0 AS starred, NULL AS photo_id FROM raw_contacts r");
		// contact_id is the raw contact's own id, since each raw contact is its own contact here;
		// Android instead aggregates raw contacts into contacts that have ids of their own.
		_db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name, c.lookup AS lookup "
				+ "FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		List<String> args = new ArrayList<String>();
		List<String> path = uri.getPathSegments();
		String kind = path.isEmpty() ? "" : path.get(0);
		if (kind.equals("contacts")) {
			builder.setTables("contacts");
			if (path.size() > 1) {
				builder.appendWhere("_id = ?");
				args.add(Long.toString(ContentUris.parseId(uri)));
			}
		} else if (kind.equals("data")) {
			builder.setTables("view_data");
			if (path.size() > 1 && path.get(1).equals("phones")) {
				builder.appendWhere("mimetype = ?");
				args.add(Phone.CONTENT_ITEM_TYPE);
			} else if (path.size() > 1 && path.get(1).equals("emails")) {
				builder.appendWhere("mimetype = ?");
				args.add(Email.CONTENT_ITEM_TYPE);
			}
		} else if (kind.equals("phone_lookup") && path.size() > 1) {
			// the contacts with a number that is the same as the one looked up
			StringBuilder ids = new StringBuilder("_id IN (-1");
			try (Cursor phones = _db.query("data", new String[] { "raw_contact_id", "data1" }, "mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, null)) {
				while (phones.moveToNext()) {
					if (PhoneNumberUtils.compare(phones.getString(1), path.get(1))) {
						ids.append(", ?");
						args.add(Long.toString(phones.getLong(0)));
					}
				}
			}
			builder.setTables("contacts");
			builder.appendWhere(ids.append(")"));
		} else {
			return null;
		}
		// the arguments of the conditions above come first, as their conditions do
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		Cursor ret = builder.query(_db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
		ret.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		long id;
		if (path.size() == 1 && path.get(0).equals("raw_contacts")) {
			id = _db.insert("raw_contacts", "account_name", values);
		} else if (path.size() == 1 && path.get(0).equals("data")) {
			values = new ContentValues(values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))
					&& values.getAsString(StructuredName.DISPLAY_NAME) == null) {
				String name = (nonNull(values.getAsString(StructuredName.GIVEN_NAME)) + " " + nonNull(values.getAsString(StructuredName.FAMILY_NAME))).trim();
				values.put(StructuredName.DISPLAY_NAME, name);
			}
			id = _db.insert("data", null, values);
		} else {
			throw new IllegalArgumentException("not writable: " + uri);
		}
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the Data URI can be updated here, whereas Android's contacts provider also updates
		// raw contacts, contacts and other tables.
		if (!uri.equals(ContactsContract.Data.CONTENT_URI))
			throw new IllegalArgumentException("not writable: " + uri);
		int ret = _db.update("data", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		if (path.size() != 2 || !(path.get(0).equals("raw_contacts") || path.get(0).equals("contacts")))
			throw new IllegalArgumentException("not deletable: " + uri);
		String[] id = { Long.toString(ContentUris.parseId(uri)) };
		_db.delete("data", "raw_contact_id = ?", id);
		int ret = _db.delete("raw_contacts", "_id = ?", id);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ret;
	}

	/**
	 * A contact's vCard (Contacts.CONTENT_VCARD_URI with its lookup key appended): its name,
	 * numbers and e-mail addresses.
	 */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		if (path.size() != 3 || !path.get(1).equals("as_vcard"))
			throw new FileNotFoundException(uri.toString());
		StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		try (Cursor data = _db.query("view_data", new String[] { "mimetype", "data1", "data2", "data3" }, "lookup = ?",
				new String[] { path.get(2) }, null, null, "_id")) {
			if (data.getCount() == 0)
				throw new FileNotFoundException(uri.toString());
			while (data.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(data.getString(0)))
					vcard.append("N:").append(nonNull(data.getString(3))).append(";").append(nonNull(data.getString(2))).append(";;;\r\n")
							.append("FN:").append(data.getString(1)).append("\r\n");
				else if (Phone.CONTENT_ITEM_TYPE.equals(data.getString(0)))
					vcard.append("TEL:").append(data.getString(1)).append("\r\n");
				else if (Email.CONTENT_ITEM_TYPE.equals(data.getString(0)))
					vcard.append("EMAIL:").append(data.getString(1)).append("\r\n");
			}
		}
		try {
			File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(vcard.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8));
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, whereas Android's contacts provider returns the MIME type of
		// contact, data and vCard URIs.
		return null;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
