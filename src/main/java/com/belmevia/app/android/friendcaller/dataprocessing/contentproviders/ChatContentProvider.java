package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.lib.android.friendcaller.util.extra.UriExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.List;

/**
 * Read-only provider. delete and update change nothing and return 0; insert and getType return
 * null.
 */
public class ChatContentProvider extends ContentProvider {

    /**
     * Bit values, combined with OR and passed in the filtermask query parameter.
     */
    public static final int FLAG_FILTER_IMAGES    = 1;
    public static final int FLAG_FILTER_VIDEOS    = 2;
    public static final int FLAG_FILTER_LOCATIONS = 4;
    public static final int FLAG_FILTER_AUDIO     = 8;
    public static final int FLAG_FILTER_CALLS     = 16;
    public static final int FLAG_FILTER_MISSED    = 32;

    private static final String AUTHORITY = "com.belmevia.friendcaller.chat";

    private static final String PATH_CHAT        = "chat";
    private static final String PATH_MISSED      = "missed";
    private static final String PATH_COUNT       = "count";
    private static final String PATH_FIRST_UNREAD = "first_unread";
    private static final String PATH_BOARD       = "board";
    private static final String PATH_RECENT      = "recent";

    private static final String PATTERN_CHAT        = PATH_CHAT + "/*";
    private static final String PATTERN_MISSED      = PATH_MISSED;
    private static final String PATTERN_COUNT       = PATH_COUNT + "/*";
    private static final String PATTERN_FIRST_UNREAD = PATH_FIRST_UNREAD + "/*";
    private static final String PATTERN_RECENT      = PATH_RECENT;
    private static final String PATTERN_BOARD       = PATH_BOARD;

    private static final String PARAM_LIMIT       = "limit";
    private static final String PARAM_TEXT_FILTER = "textfilter";
    private static final String PARAM_FILTER_MASK = "filtermask";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int CHAT         = 1;
    private static final int MISSED       = 2;
    private static final int COUNT        = 3;
    private static final int FIRST_UNREAD = 4;
    private static final int BOARD        = 5;
    private static final int RECENT       = 6;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PATTERN_CHAT, CHAT);
        URI_MATCHER.addURI(AUTHORITY, PATTERN_MISSED, MISSED);
        URI_MATCHER.addURI(AUTHORITY, PATTERN_COUNT, COUNT);
        URI_MATCHER.addURI(AUTHORITY, PATTERN_FIRST_UNREAD, FIRST_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, PATTERN_BOARD, BOARD);
        URI_MATCHER.addURI(AUTHORITY, PATTERN_RECENT, RECENT);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Ln.d("fc_db", "ChatContentProvider delete() - %s / %s / %s", uri, selection, selectionArgs);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Ln.d("fc_db", "ChatContentProvider.getType()");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Ln.d("fc_db", "ChatContentProvider.insert()");
        return null;
    }

    @Override
    public boolean onCreate() {
        Ln.d("fc_db", "ChatContentProvider.onCreate()");
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Ln.d("fc_db", "ChatContentProvider.update()");
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Ln.d("fc_db", "ChatContentProvider.query() - %s", uri);

        // For chat, count and first_unread the segments are [path, userid].
        List<String> path = uri.getPathSegments();
        int limit;
        int filterMask;
        String textFilter;

        Cursor c = null;
        switch (URI_MATCHER.match(uri)) {
            case CHAT:
                // A missing limit gives -1, which the helper treats as no LIMIT.
                limit = UriExtra.getIntParameter(uri, PARAM_LIMIT, -1);
                c = ChatContentCursorHelper.queryChatCursor(path.get(1), limit);
                break;

            case MISSED:
                c = ChatContentCursorHelper.queryMissedCursor();
                break;

            case COUNT:
                c = ChatContentCursorHelper.queryCountCursor(path.get(1));
                break;

            case FIRST_UNREAD:
                c = ChatContentCursorHelper.queryFirstUnreadCursor(path.get(1));
                break;

            case BOARD:
                limit      = UriExtra.getIntParameter(uri, PARAM_LIMIT,       -1);
                // A missing mask gives 0, meaning no filters.
                filterMask = UriExtra.getIntParameter(uri, PARAM_FILTER_MASK, 0);
                textFilter = uri.getQueryParameter(PARAM_TEXT_FILTER);
                c = ChatContentCursorHelper.queryBoardCursor(limit, textFilter, filterMask);
                break;

            case RECENT:
                limit = UriExtra.getIntParameter(uri, PARAM_LIMIT, -1);
                c = ChatContentCursorHelper.queryRecentCursor(limit);
                break;

            default:
                break;

        }

        // A null cursor is returned as is for unmatched URIs or failed queries. Otherwise the
        // cursor watches the messages URI so observers refresh when messages change.
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), EventContentProvider.createMessagesUri());
        }
        return c;
    }

    /**
     * Returns 0 when the query yields no cursor or no row, or throws.
     */
    public static int getCount(Context context, String userid) {
        int result = 0;

        try {
            Uri uri = CONTENT_URI.buildUpon().appendPath(PATH_COUNT).appendPath(userid).build();

            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                c.moveToFirst();
                result = c.getInt(0);
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when there is no unread incoming message or the query throws.
     */
    public static String getFirstUnreadMessageId(Context context, String userid) {
        String messageId = null;
        try {
            Uri uri = CONTENT_URI.buildUpon().appendPath("first_unread").appendPath(userid).build();

            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int c_idx = c.getColumnIndex(BaseEventTable.Column.EventId.getName());
                messageId = c.getString(c_idx);
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageId;
    }

    public static Uri createBoardUri(int limit) {
        return createBoardUri(limit, null, 0);
    }

    /**
     * The limit is always added. The text filter and mask are added only when non-empty or
     * non-zero, matching the provider's defaults when they are absent.
     */
    public static Uri createBoardUri(int limit, String textfilter, int mediaFlags) {
        Uri uri = CONTENT_URI.buildUpon().appendPath(PATH_BOARD).appendQueryParameter(PARAM_LIMIT, Integer.toString(limit)).build();

        if (!StringExtra.isNullOrEmpty(textfilter))
            uri = uri.buildUpon().appendQueryParameter(PARAM_TEXT_FILTER, textfilter).build();

        if (mediaFlags != 0)
            uri = uri.buildUpon().appendQueryParameter(PARAM_FILTER_MASK, Integer.toString(mediaFlags)).build();

        return uri;
    }

    public static Uri createRecentChatUri(int limit) {
        return CONTENT_URI.buildUpon().appendPath(PATH_RECENT).appendQueryParameter(PARAM_LIMIT, Integer.toString(limit)).build();
    }

    public static Uri createChatUri(String userid, int limit) {
        return CONTENT_URI.buildUpon().appendPath(PATH_CHAT).appendPath(userid).appendQueryParameter(PARAM_LIMIT, Integer.toString(limit)).build();
    }

    public static Uri createMissedEventUri() {
    	return CONTENT_URI.buildUpon().appendPath(PATH_MISSED).build();
    }

}
