/*
 * Binds rows of a contacts cursor to contact list item views, grouped into sections by the first
 * letter of the display name. The positions of the _ID and DISPLAY_NAME columns are resolved once
 * and kept in a static shared by every instance. Each row becomes a local-type ContactData,
 * wrapped in a JoinedContact with a null first part, and handed to the view together with the
 * adapter's decorator.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.AddressbookItemDecorator;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class AddressbookCursorAdapter extends SectionCursorAdapter {

    /**
     * Being static, it is overwritten by every constructor and shared by all instances, so the
     * most recently built adapter's cursor layout applies to all of them.
     */
    private static ColumnIndices _columIndices;
    private final AddressbookItemDecorator _decorator = new AddressbookItemDecorator();

    public AddressbookCursorAdapter(Context context, Cursor c, int headerLayout, int headerTitleId, int groupColumn) {
        super(context, c, headerLayout, headerTitleId, groupColumn);

        _columIndices = ColumnIndices.create(c);
    }

    public AddressbookCursorAdapter(Context context, Cursor c) {
        // The section column is the DISPLAY_NAME index, which is -1 if the cursor lacks that
        // column.
        this(context, c, R.layout.std_list_header, R.id.list_header_title, c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(R.layout.view_content_contacts_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        updateView(view, cursor);
    }

    private void updateView(View view, Cursor cursor) {
        // Null only when ColumnIndices.create failed, for example because the cursor was null.
        if (getColumIndices(cursor) == null) {
            Ln.e("fc_error", "* * * Error: BaseEventCursorAdapter - Column indices are not initialzied!");
            return;
        }

        ContactData contact = createContact(cursor);
        ContactsListItem listItem = (ContactsListItem) view;
        listItem.setData(new JoinedContact(null, contact), _decorator);
    }

    private ContactData createContact(Cursor c) {
        ContactData contact;
        // data is initialised at construction, so the null branch below is taken only if it is
        // later set to null.
        final ColumnIndices.Data indices = getColumIndices(c).data;

        if (indices == null) {
            contact = null;
        } else {
            contact = new ContactData();
            contact.name = c.getString(indices.name);
            // Concatenating with "" turns a null id into the text "null" rather than a null
            // userid.
            contact.userid = "" + c.getString(indices.id);
            contact.userType = Contact.TYPE_LOCAL_CONTACT;

            Ln.d("fc_tmp", "AddressbookAdapter.createContact: %s", contact.userid);

        }

        return contact;
    }

    private ColumnIndices getColumIndices(Cursor c) {
        if (_columIndices == null) {
            _columIndices = ColumnIndices.create(c);
        }

        return _columIndices;
    }

    /**
     * Groups by the upper-cased first letter; digits go to "0-9", empty names to ":".
     */
    @Override
    protected String getGroupName(Cursor c, int groupColumn) {
        // Examples: "anna" gives "A", "7eleven" gives "0-9", and null or "" gives ":", which is
        // not a digit and stays as it is.
        String firstLetter = "";
        String result = c.getString(groupColumn);
        if (StringExtra.isNullOrEmpty(result)) {
            firstLetter = ":";
        } else {
            // toUpperCase uses the device's default locale.
            firstLetter = result.substring(0, 1).toUpperCase();
        }

        if (firstLetter.charAt(0) >= '0' && firstLetter.charAt(0) <= '9') {
            firstLetter = "0-9";
        }

        return firstLetter;
    }

    private static class ColumnIndices {

        public Data data = new Data();

        /**
         * getColumnIndex returns -1 for a missing column instead of throwing, so the catch handles
         * errors such as a null cursor, which then leads to a null result.
         */
        public static ColumnIndices create(Cursor c) {
            ColumnIndices result = null;
            try {
                result = new ColumnIndices();
                // The cursor must expose the Phone table's _ID and DISPLAY_NAME column names for
                // these lookups to succeed.
                result.data.id = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                result.data.name = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        public static class Data {

            public int id = -1;
            public int name = -1;
        }

    }

}
