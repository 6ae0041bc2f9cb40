/*
 * Binds rows of a device-contacts cursor to local-invite list items under section headers. Each
 * bind builds a LocalInviteData from the current row and passes it, with a fixed
 * LocalInviteListItemDecorator, to the LocalInviteListItem view. The static column indices are
 * only checked for null before binding. Section names come from the group column, by default the
 * display-name column. The rules are: first letter uppercased, "0-9" for a leading digit, ":" for
 * a null or empty value.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.localinvite.LocalInviteListItemDecorator;
import com.belmevia.app.android.friendcaller.views.localinvite.LocalInviteListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class LocalInviteCursorAdapter extends SectionCursorAdapter {
    private final int _itemLayout;
    private final ContactsListModus _modus = ContactsListModus.Normal;
    private final LocalInviteListItemDecorator _decorator = new LocalInviteListItemDecorator();
    /**
     * Static and shared by all instances. It is set once from the first cursor that reaches
     * initColumnIndices.
     */
    private static ColumnIndices __columIndices;
    private final boolean _isDirectPick;

    /**
     * column is the cursor index of the group column that the superclass hands to getGroupName.
     * headerlayout and headerTitle are the section row layout and its title view.
     */
    public LocalInviteCursorAdapter(Context context, Cursor c, int itemlayout, int headerlayout, int headerTitle, int column) {
        super(context, c, headerlayout, headerTitle, column);
        _isDirectPick = false;
        _itemLayout = itemlayout;

    }

    public LocalInviteCursorAdapter(Context context, Cursor c) {
        // The display-name index is read from c during construction, so c must be non-null with
        // this constructor.
        this(context, c, R.layout.view_content_localinvite_list_item, R.layout.std_list_header, R.id.list_header_title, c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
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
        initColumnIndices(cursor);

        // Indices are null only when ColumnIndices.create threw. The view is then left with
        // whatever it showed before.
        if (__columIndices == null) {
            Ln.e("fc_error", "* * * Error: ContactCursorAdapter - Column indices are not initialzied!");
        } else {
            // LocalInviteData.create reads the row itself. It does not take the cached indices.
            LocalInviteData item = LocalInviteData.create(cursor);
            LocalInviteListItem listItem = (LocalInviteListItem) view;
            listItem.setData(item, _decorator);
        }
    }

    /**
     * If create returned null, the next call tries again.
     */
    private static void initColumnIndices(Cursor c) {
        if (__columIndices == null) {
            __columIndices = ColumnIndices.create(c);
        }
    }

    @Override
    protected String getGroupName(Cursor c, int groupColumn) {
        // Examples: "maria" gives "M", "2nd" gives "0-9", and null or "" gives ":". A
        // one-character value such as "k" is uppercased on the last branch.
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

    private static class ColumnIndices {
        public static class Data {
            public int id = -1;
            public int name = -1;
            public int email = -1;
        }

        public Data data = new Data();

        public static ColumnIndices create(Cursor c) {
            ColumnIndices result = null;
            try {
                result = new ColumnIndices();

                result.data.id = c.getColumnIndex(ContactsContract.Contacts._ID);
                result.data.name = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // DATA1 is the generic data column of ContactsContract.Data. It is looked up here
                // under the email slot.
                result.data.email = c.getColumnIndex(ContactsContract.Data.DATA1);
            }
            catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

}
