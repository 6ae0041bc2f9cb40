/*
 * Generic base for event list adapters whose cursor rows hold event columns plus friend-table
 * columns under aliases. A subclass supplies createEvent to read the raw event from the current
 * row and createDecorator for the views. For each bound row, the event and a contact stub built
 * from the aliased columns are combined into a ResolvedEvent and passed to the inflated view,
 * which must be an IEventListItem. Sections are headed by the row's time value formatted with a
 * shared date pattern. Column positions are looked up once and cached in a static shared by all
 * subclasses and instances.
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
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseEventCursorAdapter<T extends Event<?>> extends SectionCursorAdapter {

    /**
     * Built once when the class loads, so the application context must already be available at
     * that point. An empty pattern falls back to SimpleDateFormat's locale default.
     */
    private static final SimpleDateFormat __dateFormat = getDateFormatter(FriendCallerApp.getAppContext());
    /**
     * It is filled lazily from the first cursor bound and never reset, so later cursors with a
     * different column order reuse those first positions.
     */
    private static ColumnIndices _columIndices;
    /**
     * Called while the base class initialises, which is before the subclass constructor body runs,
     * so subclass fields are not yet set inside createDecorator.
     */
    private final IDecorator<IEventListItem<T>, ResolvedEvent<T>> _decorator = createDecorator();
    private final int _itemLayout;

    public BaseEventCursorAdapter(Context context, Cursor c, int itemLayout) {
        // The sections come from getGroupName, which reads the time value through the cached
        // indices.
        super(context, c, R.layout.messages_history_list_header, R.id.list_header_title, BaseEventTable.Column.Timevalue.getName());
        _itemLayout = itemLayout;
    }

    public BaseEventCursorAdapter(Context context, Cursor c, int itemlayout, int headerLayout, int headerTitleId, int groupColumn) {
        super(context, c, headerLayout, headerTitleId, groupColumn);

        _itemLayout = itemlayout;
    }

    private static SimpleDateFormat getDateFormatter(Context context) {
        String datePattern = context.getString(R.string.dateWithoutTimePattern);
        // A non-empty pattern from the string resource is used verbatim.
        return StringExtra.isNullOrEmpty(datePattern) ? new SimpleDateFormat() : new SimpleDateFormat(datePattern);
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
        if (getColumIndices(cursor) == null) {
            Ln.e("fc_error", "* * * Error: BaseEventCursorAdapter - Column indices are not initialzied!");
            return;
        }

        ResolvedEvent<T> event = createResolvedEvent(cursor);
        // The layout given as _itemLayout must inflate a view implementing IEventListItem,
        // otherwise this cast throws ClassCastException.
        IEventListItem<T> listItem = (IEventListItem<T>) view;
        listItem.setData(event, _decorator);
    }

    private ResolvedEvent<T> createResolvedEvent(Cursor c) {
        ResolvedEvent<T> result = null;
        // data is initialised at construction, so the null branch below is taken only if it is
        // later set to null.
        final ColumnIndices.Data indices = getColumIndices(c).data;

        if (indices == null) {
            result = null;
        } else {
            T rawEvent = createEvent(c);
            ContactData contact = createContactStub(c, indices);
            // The userid comes from the event because the joined friend columns supply no id.
            contact.userid = rawEvent.getUserid();
            result = new ResolvedEvent<T>(rawEvent, contact);
        }

        return result;
    }

    /**
     * Builds a contact from the joined friend columns of the current row.
     */
    private ContactData createContactStub(Cursor c, ColumnIndices.Data indices) {
        // The alias lookups give -1 when the friend columns are absent from the query.
        ContactData result = new ContactData();
        result.eMail = c.getString(indices.email);
        result.firstname = c.getString(indices.firstname);
        // The name field receives the last name, while firstname holds the first name.
        result.name = c.getString(indices.lastname);
        result.openId_fb = c.getString(indices.openid_fb);
        result.imageLarge = c.getString(indices.imageLarge);
        result.userType = c.getInt(indices.usertype);
        return result;
    }

    private ColumnIndices getColumIndices(Cursor c) {
        if (_columIndices == null) {
            _columIndices = ColumnIndices.create(c);
        }

        return _columIndices;
    }

    @Override
    protected String getGroupName(Cursor c, int groupColumn) {
        // The value is read as milliseconds since the epoch. With a date-only pattern, all rows
        // from the same calendar day share one header.
        long timevvalue = c.getLong(getColumIndices(c).data.timevalue);
        return __dateFormat.format(new Date(timevvalue));
    }

    /**
     * Called once per adapter instance, during field initialisation.
     */
    protected abstract IDecorator<IEventListItem<T>, ResolvedEvent<T>> createDecorator();

    /**
     * Reads the event from the cursor's current row.
     */
    protected abstract T createEvent(Cursor c);

    private static class ColumnIndices {

        public Data data = new Data();

        public static ColumnIndices create(Cursor c) {
            ColumnIndices result = null;
            try {
                // Logs every column name so alias mismatches can be spotted.
                Ln.d("fc_tmp", "BaseEventCursorAdapter.ColumnIndices.create - Cursor: %s", Arrays.toString(c.getColumnNames()));
                result = new ColumnIndices();
                result.data.timevalue = c.getColumnIndex(BaseEventTable.Column.Timevalue.getName());
                // getAlias(FriendTable.NAME) gives the alias a joined friend column carries, so
                // the event query must select the friend columns under these same aliases.
                result.data.firstname = c.getColumnIndex(BaseContactTable.Column.Firstname.getAlias(FriendTable.NAME));
                result.data.lastname = c.getColumnIndex(BaseContactTable.Column.Lastname.getAlias(FriendTable.NAME));
                result.data.email = c.getColumnIndex(BaseContactTable.Column.Email.getAlias(FriendTable.NAME));
                result.data.openid_fb = c.getColumnIndex(BaseContactTable.Column.FacebookId.getAlias(FriendTable.NAME));
                result.data.imageLarge = c.getColumnIndex(BaseContactTable.Column.ImageLarge.getAlias(FriendTable.NAME));
                result.data.usertype = c.getColumnIndex(BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));

                Ln.d("fc_tmp", "BaseEventCursorAdapter.ColumnIndices.create - indices: %s - %d", BaseContactTable.Column.Email.getAlias(FriendTable.NAME), result.data.email);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        public static class Data {

            public int timevalue = -1;
            public int firstname = -1;
            public int lastname = -1;
            public int email = -1;
            public int openid_fb = -1;
            public int imageLarge = -1;
            public int usertype = -1;
        }

    }
}
