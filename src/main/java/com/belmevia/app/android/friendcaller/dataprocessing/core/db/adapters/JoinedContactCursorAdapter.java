/*
 * Binds rows of a cursor that joins friend-table and contact-table columns to contact list items,
 * under alphabetical section headers. Column positions for both tables are looked up once, from
 * the first cursor that reaches initColumnIndices, and kept in a static holder shared by every
 * instance. Each bind reads both column sets into ContactData objects and wraps them in a
 * JoinedContact. It then hands that JoinedContact, with the adapter's current flags, modus and
 * decorator, to the ContactsListItem view. getGroupName files rows of user type
 * TYPE_FOREIGN_FRIEND under one fixed header, and all other rows under the first letter of the
 * group column.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.FriendListItemDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class JoinedContactCursorAdapter extends SectionCursorAdapter {
    private final int _itemLayout;
    private ContactsListModus _modus = ContactsListModus.Normal;
    /**
     * Defaults to FriendListItemDecorator. setDecorator replaces it, but only for views bound
     * after the call.
     */
    private IDecorator<ContactsListItem, JoinedContact> _decorator = new FriendListItemDecorator();
    /**
     * Static, so every instance shares it. It is filled once by the first successful
     * ColumnIndices.create, and nothing here clears it. Later cursors are read using those same
     * positions.
     */
    private static ColumnIndices __columIndices;
    /**
     * Handed to every list item on bind. It stays 0 when the two-argument constructor is used.
     */
    private int _flags = 0;

    public JoinedContactCursorAdapter(Context context, Cursor c, int flags) {
        // The header layout and its title view id are used for section rows.
        // FriendTable.COL_SORT_NAME is the group column that the superclass passes back into
        // getGroupName.
        super(context, c, R.layout.std_list_header, R.id.list_header_title, FriendTable.COL_SORT_NAME);
        _itemLayout = R.layout.view_content_contacts_list_item;
        _flags = flags;
    }

    public JoinedContactCursorAdapter(Context context, Cursor c) {
        this(context, c, 0);
    }

    public void setDecorator(IDecorator<ContactsListItem, JoinedContact> decorator) {
        this._decorator = decorator;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(_itemLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        updateView(view, cursor);
    }

    private void updateView(View view, Cursor cursor) {
        // Runs on every bind, but it only does work while the shared indices are still null.
        initColumnIndices(cursor);

        // Indices stay null only when ColumnIndices.create threw. In that case nothing is set, and
        // a recycled view keeps the data it showed before.
        if (__columIndices == null) {
            Ln.e("fc_error", "* * * Error: ContactCursorAdapter - Column indices are not initialzied!");
        } else {
            try {
                // The first JoinedContact argument is read from the FriendTable-aliased columns
                // and the second from the ContactTable-aliased ones.
                ContactData owner = getContactStub(cursor, __columIndices.friend);
                ContactData friend = getContactStub(cursor, __columIndices.contact);
                JoinedContact data = new JoinedContact(owner, friend);
                ContactsListItem listItem = (ContactsListItem) view;
                listItem.setFlags(_flags);
                listItem.setModus(_modus);
                listItem.setData(data, _decorator);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only when index is null. Otherwise it copies every mapped column of the current
     * row into a new ContactData.
     */
    private static ContactData getContactStub(Cursor c, ColumnIndices.Data index) {
        ContactData contact = null;
        if (index != null) {
            contact = new ContactData();
            contact.userid = c.getString(index.userid);
            contact.eMail = c.getString(index.email);
            contact.firstname = c.getString(index.firstname);
            contact.name = c.getString(index.lastname);
            int status = c.getInt(index.status);
            // The stored integer is turned into an OnlineStatus by OnlineStatus.create.
            contact.status = OnlineStatus.create(status);
            // The flag is stored as an integer, and any nonzero value counts as confirmed.
            contact.confirmedToUser = (c.getInt(index.confirmed) != 0);
            contact.openId_fb = c.getString(index.fbid);
            contact.userType = c.getInt(index.usertype);
            contact.imageLarge = c.getString(index.largeImage);
            contact.modTime = c.getLong(index.modTime);
            // The favorite flag does not come from the cursor. The contact extra provider is
            // queried by userid on every bind.
            contact.isFavorite = Providers.getContactExtraProvider().isFavorite(contact.userid);
        }
        return contact;
    }

    /**
     * If create returned null, the field stays null, so the lookup is tried again on the next
     * call.
     */
    private static void initColumnIndices(Cursor c) {
        if (__columIndices == null) {
            __columIndices = ColumnIndices.create(c);
        }
    }

    /**
     * Only the field changes here, and nothing refreshes the list. Views already bound keep the
     * old modus until they are bound again.
     */
    public void setModus(ContactsListModus newModus) {
        _modus = newModus;

    }

    @Override
    protected String getGroupName(Cursor c, int groupColumn) {
        try {
            // The indices are needed here because header calculation can run before any bindView
            // call.
            initColumnIndices(c);
            // user type 5 is grouped under the "unknown members" header
            if (c.getInt(__columIndices.friend.usertype) == Contact.TYPE_FOREIGN_FRIEND) {
                // Every such row gets the same localized header, whatever its name.
                return FriendCallerApp.getAppContext().getString(R.string.FriendsTableHeaderUnknownMembers);
            } else {
                // Examples: "anna" becomes "A"; "7up" is cut to "7" and becomes "0-9"; "b" is
                // uppercased to "B" on the last branch; null or "" becomes ":".
                String val = c.getString(groupColumn);
                if (StringExtra.isNullOrEmpty(val)) {
                    val = ":";
                } else {
                    if (val.length() > 1) {
                        val = val.substring(0, 1).toUpperCase();
                    }
                    char letter = val.charAt(0);
                    if (letter >= '0' && letter <= '9') {
                        val = "0-9";
                    } else {
                        val = val.toUpperCase();
                    }
                }
                return val;
            }
        }
        catch (Exception e) {
            // An exception, such as a NullPointerException when the indices are still null, is
            // printed, and the row is grouped under a single space.
            e.printStackTrace();
            return " ";
        }
    }


    /**
     * Holds the cursor positions of the same ten fields twice: once under FriendTable aliases and
     * once under ContactTable aliases.
     */
    private static class ColumnIndices {
        public static class Data {
            /**
             * A field stays -1 until create sets it. -1 is also what Cursor.getColumnIndex returns
             * for a column the cursor lacks.
             */
            public int userid = -1;
            public int firstname = -1;
            public int lastname = -1;
            public int email = -1;
            public int confirmed = -1;
            public int status = -1;
            public int fbid = -1;
            public int usertype = -1;
            public int largeImage = -1;
            public int modTime = -1;
        }

        public Data friend = new Data();
        public Data contact = new Data();

        /**
         * Each column name is the alias that BaseContactTable.Column builds for the given table
         * name. The method returns null only if one of the lookups throws.
         */
        public static ColumnIndices create(Cursor c) {
            ColumnIndices result = null;
            try {
                result = new ColumnIndices();

                result.friend.userid = c.getColumnIndex(BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
                result.friend.firstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getAlias(FriendTable.NAME));
                result.friend.lastname = c.getColumnIndex(BaseContactTable.Column.Lastname.getAlias(FriendTable.NAME));
                result.friend.email = c.getColumnIndex(BaseContactTable.Column.Email.getAlias(FriendTable.NAME));
                result.friend.usertype = c.getColumnIndex(BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));
                result.friend.confirmed = c.getColumnIndex(BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME));
                result.friend.status = c.getColumnIndex(BaseContactTable.Column.Status.getAlias(FriendTable.NAME));
                result.friend.fbid = c.getColumnIndex(BaseContactTable.Column.FacebookId.getAlias(FriendTable.NAME));
                result.friend.largeImage = c.getColumnIndex(BaseContactTable.Column.ImageLarge.getAlias(FriendTable.NAME));
                result.friend.modTime = c.getColumnIndex(BaseContactTable.Column.ModTime.getAlias(FriendTable.NAME));

                result.contact.userid = c.getColumnIndex(BaseContactTable.Column.UserId.getAlias(ContactTable.NAME));
                result.contact.firstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getAlias(ContactTable.NAME));
                result.contact.lastname = c.getColumnIndex(BaseContactTable.Column.Lastname.getAlias(ContactTable.NAME));
                result.contact.email = c.getColumnIndex(BaseContactTable.Column.Email.getAlias(ContactTable.NAME));
                result.contact.usertype = c.getColumnIndex(BaseContactTable.Column.UserType.getAlias(ContactTable.NAME));
                result.contact.confirmed = c.getColumnIndex(BaseContactTable.Column.Confirmed.getAlias(ContactTable.NAME));
                result.contact.status = c.getColumnIndex(BaseContactTable.Column.Status.getAlias(ContactTable.NAME));
                result.contact.fbid = c.getColumnIndex(BaseContactTable.Column.FacebookId.getAlias(ContactTable.NAME));
                result.contact.largeImage = c.getColumnIndex(BaseContactTable.Column.ImageLarge.getAlias(ContactTable.NAME));
                result.contact.modTime = c.getColumnIndex(BaseContactTable.Column.ModTime.getAlias(ContactTable.NAME));

            }
            catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

}
