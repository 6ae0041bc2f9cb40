package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MediaCacheTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageUploadTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MissedCallTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.util.extra.Flags;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

/**
 * Builds the raw SQL behind each ChatContentProvider query. Caller-supplied text goes into the SQL
 * as quoted literals after escapeSql, and no bind arguments are used.
 */
public class ChatContentCursorHelper {

    /**
     * Returns a one-row cursor holding the number of rows in messages for the user, or null if the
     * query throws.
     */
    public static Cursor queryCountCursor(String userid) {
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT COUNT(*) FROM ").append("messages").append(" WHERE ");
            // A null userid stays null after escapeSql, and StringBuilder then appends the text
            // "null". The query compares against 'null' rather than failing.
            sb.append(BaseEventTable.Column.UserId.getName()).append("=").append("'").append(escapeSql(userid)).append("'");

            String query = sb.toString();
            c = DatabaseHelper.instance().getReadableDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }

        return c;
    }

    /**
     * One row per user with the newest message or call, newest first. A negative limit omits
     * LIMIT, and 0 gives LIMIT 0, which returns no rows.
     */
    public static Cursor queryRecentCursor(int limit) {
        try {

            String[] arrColsMsg = new String[] { BaseEventTable.Column.Timevalue.getName("messages"),
                    BaseEventTable.Column.UserId.getName("messages"),
                    BaseEventTable.Column.EventType.getName("messages"),
                    BaseContactTable.Column.Firstname.getName(FriendTable.NAME),
                    BaseContactTable.Column.Lastname.getName(FriendTable.NAME),
                    BaseContactTable.Column.Email.getName(FriendTable.NAME) };

            String[] arrColsCall = new String[] { BaseEventTable.Column.Timevalue.getName("calls"),
                    BaseEventTable.Column.UserId.getName("calls"),
                    BaseEventTable.Column.EventType.getName("calls"),
                    BaseContactTable.Column.Firstname.getName(FriendTable.NAME),
                    BaseContactTable.Column.Lastname.getName(FriendTable.NAME),
                    BaseContactTable.Column.Email.getName(FriendTable.NAME) };

            // Rows for calls whose user id starts with '+' have no friend row to join. The three
            // contact columns are NULL so all three UNION ALL parts keep six columns.
            String[] arrColsPhonenumber = new String[] { BaseEventTable.Column.Timevalue.getName("calls"),
                    BaseEventTable.Column.UserId.getName("calls"),
                    BaseEventTable.Column.EventType.getName("calls"), "NULL", "NULL", "NULL" };

            String select = "SELECT %s FROM %s JOIN %s ON %s=%s";
            String selectMessages = String.format(select, StringExtra.join(arrColsMsg, ","), "messages",
                    FriendTable.NAME, BaseEventTable.Column.UserId.getName("messages"),
                    BaseContactTable.Column.UserId.getName(FriendTable.NAME));

            String selectCalls = String.format(select, StringExtra.join(arrColsCall, ","), "calls",
                    FriendTable.NAME, BaseEventTable.Column.UserId.getName("calls"),
                    BaseContactTable.Column.UserId.getName(FriendTable.NAME));

            // String.format turns '%%' into a single '%', so the SQL reads LIKE '+%'.
            String selectPhonenumbers = "SELECT %s FROM %s WHERE %s LIKE '+%%'";

            String selectPhonenumbersSelect = String
                    .format(selectPhonenumbers, StringExtra.join(arrColsPhonenumber, ","), "calls",
                            BaseEventTable.Column.UserId.getName("calls"));

            String groupby = "GROUP BY " + BaseEventTable.Column.UserId.getName();
            String orderby = "ORDER BY MAX(" + BaseEventTable.Column.Timevalue.getName() + ") DESC";
            String limitExpr = limit >= 0 ? ("LIMIT " + limit) : "";
            String innerQuery = String.format(
                    "%s UNION ALL %s UNION ALL %s",
                    selectMessages,
                    selectCalls,
                    selectPhonenumbersSelect);

            // SQLite fills the bare columns of a GROUP BY query that has a single MAX() from the
            // row holding that maximum. Each user's row therefore carries the values of their
            // latest event.
            String query = String.format(
                    "SELECT MAX(%s), * FROM (%s) %s %s %s",
                    BaseEventTable.Column.Timevalue,
                    innerQuery,
                    groupby,
                    orderby,
                    limitExpr);

            Ln.d("fc_db", "ChatContentProvider.queryRecentCursor() - %s", query);

            return DatabaseHelper.instance().getReadableDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Cursor queryBoardCursor(int limit) {
        return queryBoardCursor(limit, null, 0);
    }

    /**
     * Merges messages, pending uploads and calls into one list ordered by time, then adds friend
     * name, status and user type. Returns null if building or running the query throws.
     */
    public static Cursor queryBoardCursor(int limit, String textFilter, int filterFlags) {
        try {
            String mediaType = getMediaTypeString(filterFlags);
            String messages = createSelect("messages", null, textFilter, filterFlags, mediaType,
                    "NULL AS missedcount");

            // Uploads get filter flags 0, so the missed filter applies only to messages. The text
            // and media filters still apply to uploads.
            String messagesUpload = createSelect(MessageUploadTable.NAME, null, textFilter, 0, mediaType,
                    "NULL AS missedcount");

            // The call rows must line up column for column with the message selects for UNION.
            // After calls.* come NULLs in place of the media columns, then missedcount last.
            String fieldMissedCalls = new StringBuilder(createEmptyCallColumnsForBoardQuery()).append(", ")
                    .append(MissedCallTable.Column.Count.getName("missed_calls")).append(" AS ")
                    .append("missedcount").toString();

            String calls = "SELECT " + "calls" + ".*, " + fieldMissedCalls + " FROM " + "calls";

            // LEFT JOIN keeps every call. A missed count is attached only when the call is at or
            // after that record's first time.
            String joinMissedCalls = " LEFT JOIN " + "missed_calls" + " ON "
                    + BaseEventTable.Column.UserId.getName("calls") + "="
                    + MissedCallTable.Column.Userid.getName("missed_calls") + " AND "
                    + BaseEventTable.Column.Timevalue.getName("calls") + ">="
                    + MissedCallTable.Column.FirstTime.getName("missed_calls");

            calls = new StringBuilder(calls).append(" ").append(joinMissedCalls).toString();

            // With the missed filter, only calls that matched a missed-call record with a count
            // above zero remain.
            if (Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_MISSED)) {
                calls = new StringBuilder(calls).append(" WHERE ")
                        .append(BaseEventTable.Column.Timevalue.getName("calls")).append(">=")
                        .append(MissedCallTable.Column.FirstTime.getName("missed_calls")).append(" AND ")
                        .append("missedcount").append(" > '0'").toString();
            }

            // With a positive limit the newest rows are sorted first so LIMIT keeps them. The
            // outer query then sorts ascending again.
            String sortType = limit > 0 ? "DESC" : "";

            String orderby = "ORDER BY " + BaseEventTable.Column.Timevalue.getName() + " " + sortType;
            String limitExpr = limit > 0 ? ("LIMIT " + limit) : "";
            // Calls have no description or media to match, so they are left out whenever a text or
            // media filter is given.
            String includeCalls = includeCallsToBoardQuery(textFilter, filterFlags) ? (" UNION " + calls) : "";

            // UNION, not UNION ALL, so rows that are identical in every column appear once.
            // FLAG_FILTER_CALLS leaves only the calls select.
            String query = includeMessagesToBoardQuery(textFilter, filterFlags) ? new StringBuilder(messages)
                    .append(" UNION ").append(messagesUpload).append(includeCalls).append(" ").append(orderby)
                    .append(" ").append(limitExpr).toString() : new StringBuilder(calls).append(" ").append(orderby)
                    .append(" ").append(limitExpr).toString();

            String fieldsFriends = new StringBuilder(
                    BaseContactTable.Column.Firstname.getName(FriendTable.NAME)).append(", ")
                    .append(BaseContactTable.Column.Lastname.getName(FriendTable.NAME)).append(", ")
                    .append(BaseContactTable.Column.Status.getName(FriendTable.NAME)).append(", ")
                    .append(BaseContactTable.Column.UserType.getName(FriendTable.NAME)).toString();

            // Unmatched LEFT JOIN rows have a SQL NULL user type, and NULL<>'NULL' is not true, so
            // those rows drop out. Exceptions are user ids starting with '+' and the one fixed
            // user id.
            String joinFriends = "LEFT JOIN " + FriendTable.NAME + " ON "
                    + BaseEventTable.Column.UserId.getName("events") + "="
                    + BaseContactTable.Column.UserId.getName(FriendTable.NAME) + " WHERE "
                    + BaseContactTable.Column.UserType.getName(FriendTable.NAME) + "<>'NULL' OR "
                    + BaseEventTable.Column.UserId.getName("events") + " LIKE '+%' OR "
                    + BaseEventTable.Column.UserId.getName("events") + "='4de69573138f20de09f'";

            if (!StringExtra.isNullOrEmpty(textFilter)) {

            }

            query = "SELECT " + "events" + ".*, " + fieldsFriends + " FROM (" + query + ") AS "
                    + "events" + " " + joinFriends + " ORDER BY " + BaseEventTable.Column.Timevalue.getName();

            Ln.d("fc_db", "ChatContentProvider - query: %s", query);
            return DatabaseHelper.instance().getReadableDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls are included only with no text filter and none of the image, video, audio or location
     * flags.
     */
    private static boolean includeCallsToBoardQuery(String textFilter, int filterFlags) {
        return StringExtra.isNullOrEmpty(textFilter) && !Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_IMAGES)
                && !Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_VIDEOS)
                && !Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_AUDIO)
                && !Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_LOCATIONS);
    }

    /**
     * Only FLAG_FILTER_CALLS excludes messages; textFilter does not affect the result.
     */
    private static boolean includeMessagesToBoardQuery(String textFilter, int filterFlags) {
        return (filterFlags & ChatContentProvider.FLAG_FILTER_CALLS) == 0;
    }

    /**
     * Builds a list of NULL columns so that the call rows line up with the
     * media cache columns of the message selects in the UNION.
     */
    public static String createEmptyCallColumnsForBoardQuery() {
        StringBuilder sb = new StringBuilder();
        // The NULL count must equal the five media columns listed in createSelect. That holds
        // while MediaCacheTable.Column has exactly one value more than that.
        int colCount = MediaCacheTable.Column.values().length - 1;
        for (int i = 0; i < colCount; i++) {
            sb.append("NULL");
            if (i < colCount - 1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Messages and pending uploads for one user, oldest first. With a positive limit only the
     * newest limit rows are kept.
     */
    public static Cursor queryChatCursor(String userid, int limit) {
        try {

            String messages = createSelect("messages", userid, null, 0, null);

            String messagesUpload = createSelect(MessageUploadTable.NAME, userid, null, 0, null);

            String sortType = limit > 0 ? "DESC" : "";

            String orderby = "ORDER BY " + BaseEventTable.Column.Timevalue.getName("messages") + " "
                    + sortType;
            String limitExpr = limit > 0 ? ("LIMIT " + limit) : "";
            String query = new StringBuilder(messages).append(" UNION ").append(messagesUpload).append(" ")
                    .append(orderby).append(" ").append(limitExpr).toString();

            // Restores ascending order after LIMIT took the newest rows. Example: limit 20 gives
            // the 20 newest messages, oldest of them first.
            if (limit > 0) {
                query = "SELECT * FROM (" + query + ") ORDER BY " + BaseEventTable.Column.Timevalue.getName();
            }

            Ln.d("fc_db", "ChatContentProvider - query: %s", query);
            return DatabaseHelper.instance().getReadableDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Id of the earliest incoming message for the user whose status is not '4'. This method does
     * not catch, so exceptions reach the caller.
     */
    public static Cursor queryFirstUnreadCursor(String userid) {
        String s = "SELECT " + BaseEventTable.Column.EventId.getName();
        String w = "WHERE " + BaseEventTable.Column.UserId + "='" + escapeSql(userid) + "' AND "
                + BaseEventTable.Column.Status.getName() + "<>'4' AND " + BaseEventTable.Column.EventType.getName()
                + "='" + MessageEventType.MessageIn.value() + "'";
        String o = "ORDER BY " + BaseEventTable.Column.Timevalue.getName();
        String q = new StringBuilder(s).append(" ").append("FROM messages").append(" ").append(w)
                .append(" ").append(o).append(" ").append("LIMIT 1").toString();

        Ln.d("fc_db", "MessageTableManager.getFirstUnreadMessageId() - query: %s", q);
        return DatabaseHelper.instance().getReadableDatabase().rawQuery(q, null);
    }

    /**
     * One row per user with incoming messages whose status is not '4', counted as missedcount. The
     * inner JOIN drops users without a friend row. Returns null on error.
     */
    public static Cursor queryMissedCursor() {
        Cursor c = null;
        try {
            String[] arrCols = new String[] { BaseEventTable.Column.EventId.getName("messages"),
                    BaseEventTable.Column.UserId.getName(), BaseEventTable.Column.Timevalue.getName(),
                    BaseEventTable.Column.Description.getName(), "count(*) as missedcount",
                    BaseContactTable.Column.Firstname.getName(), BaseContactTable.Column.Lastname.getName(),
                    BaseContactTable.Column.Email.getName() };
            String cols = StringExtra.join(arrCols, ",");
            String s = "SELECT " + cols;
            String j = "JOIN " + FriendTable.NAME + " ON ("
                    + BaseContactTable.Column.UserId.getName(FriendTable.NAME) + "="
                    + BaseEventTable.Column.UserId.getName("messages") + ")";
            String w = "WHERE " + BaseEventTable.Column.Status.getName("messages") + "<>'4' AND "
                    + BaseEventTable.Column.EventType.getName() + "='" + MessageEventType.MessageIn.value() + "'";
            String g = "GROUP BY " + BaseEventTable.Column.UserId.getName();
            String o = "ORDER BY " + BaseEventTable.Column.Timevalue.getName();
            String q = new StringBuilder(s).append(" ").append("FROM messages").append(" ")
                    .append(j).append(" ").append(w).append(" ").append(g).append(" ").append(o).toString();

            Ln.d("fc_db", "MessageTableManager.getMissedEventCursor() - query: %s", q);
            c = DatabaseHelper.instance().getReadableDatabase().rawQuery(q, null);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return c;
    }

    /**
     * Builds SELECT table.*, media columns and extraCols FROM table LEFT JOIN mediacache on event
     * id. Every non-empty constraint is ANDed into WHERE.
     */
    private static String createSelect(String tablename, String userid, String textFilter, int filterFlags,
            String mediaType, String... extraCols) {
        String cols = MediaCacheTable.Column.toSelectList("mediacache", MediaCacheTable.Column.Key,
                MediaCacheTable.Column.Type, MediaCacheTable.Column.Media, MediaCacheTable.Column.MediaThumb,
                MediaCacheTable.Column.MediaText);

        if (extraCols != null && extraCols.length > 0) {
            cols = new StringBuilder(cols).append(",").append(StringExtra.join(extraCols, ",")).toString();
        }

        String s = "SELECT " + tablename + ".*, " + cols;

        String f = "FROM " + tablename;

        String userconstraint = !StringExtra.isNullOrEmpty(userid) ? new StringBuilder(
                BaseEventTable.Column.UserId.getName(tablename)).append("='").append(escapeSql(userid)).append("'")
                .toString() : null;

        // Substring match on the description. Quotes are doubled, but % and _ in the filter still
        // act as LIKE wildcards.
        String textfilterConstraint = !StringExtra.isNullOrEmpty(textFilter) ? new StringBuilder(
                BaseEventTable.Column.Description.getName(tablename)).append(" LIKE '%").append(escapeSql(textFilter))
                .append("%'").toString() : null;

        // mediaType is inserted as is; the board query takes it only from getMediaTypeString.
        String mediaTypeConstraint = !StringExtra.isNullOrEmpty(mediaType) ? new StringBuilder(
                MediaCacheTable.Column.Type.getName()).append(" LIKE '").append(mediaType).append("'").toString()
                : null;

        String missedCallConstraint = null;

        if (Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_MISSED)) {
            // Keeps incoming event types ending in "In" whose status is not '4'.
            missedCallConstraint = "("
                    + BaseEventTable.Column.Status.getName("messages")
                    + "<>'4' AND "
                    + BaseEventTable.Column.EventType.getName(tablename) + " LIKE '%In')";
        }
        String whereExpr = "";

        String[] contraints = StringExtra.toNonEmptyStringArray(userconstraint, textfilterConstraint,
                mediaTypeConstraint, missedCallConstraint);
        if (contraints != null && contraints.length > 0) {
            whereExpr = "WHERE " + StringExtra.join(contraints, " AND ");
        }

        String j_constraint = "ON " + BaseEventTable.Column.EventId.getName(tablename) + "="
                + MediaCacheTable.Column.EventId.getName("mediacache");

        String j = "LEFT JOIN " + "mediacache" + " " + j_constraint;

        return new StringBuilder(s).append(" ").append(f).append(" ").append(j).append(" ").append(whereExpr)
                .toString();
    }

    /**
     * The first set flag wins, in the order images, videos, audio, locations. Example: flags 1|8
     * select the image key. With none set the result is null and no media constraint is added.
     */
    private static String getMediaTypeString(int filterFlags) {
        return Flags.isSet(filterFlags, ChatContentProvider.FLAG_FILTER_IMAGES) ? RichMessageType.Image.getKey() : Flags
                .isSet(filterFlags, ChatContentProvider.FLAG_FILTER_VIDEOS) ? RichMessageType.Video.getKey() : Flags.isSet(
                filterFlags, ChatContentProvider.FLAG_FILTER_AUDIO) ? RichMessageType.Audio.getKey() : Flags.isSet(filterFlags,
                ChatContentProvider.FLAG_FILTER_LOCATIONS) ? RichMessageType.Location.getKey() : null;
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

}
