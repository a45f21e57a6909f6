/*
 * A content provider that exposes the T_BINDER table through two URI shapes under one authority:
 * "bind" for the whole table and "bind/#" for a single row. Every operation first matches the URI
 * and throws IllegalArgumentException for anything else. It then works on a database taken from
 * the DBOpenHelper singleton fetched in onCreate. For row URIs, the last path segment becomes an
 * ID condition that is ANDed with any caller filter. Writes call notifyChange, and query registers
 * its cursor for those change notifications.
 */
package com.cymevex.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * @ClassName: BindProvider
 * @Description: content provider for binder
 */
public class BindProvider extends ContentProvider {
    // DB Utils
    private DBOpenHelper mDBHelper;
    /**
     * Assigned again by delete and query on each call; update and insert use their own local
     * variable instead.
     */
    private SQLiteDatabase db;

    // id's for UriMatcherUtil
    private static final int OBJECT = 1; // Operate table
    /**
     * Codes returned by sUriMatcher.match; the switch in each operation branches on them.
     */
    private static final int OBJECT_ID = 2; // Operate row

    // whole table URI UriMatcherUtil Object
    private static final UriMatcher sUriMatcher;

    // Maps the exposed column names to the table columns
    private static HashMap<String, String> projectionMap;
    static {
        // With NO_MATCH, any path that is not registered below matches as -1 and lands in the
        // default branch that throws.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(
                "com.cymevex.app.db.BindProvider", "bind", OBJECT);
        // The "#" wildcard matches only a numeric segment, so "bind/5" is OBJECT_ID while
        // "bind/abc" matches nothing.
        sUriMatcher.addURI(
                "com.cymevex.app.db.BindProvider", "bind/#", OBJECT_ID);

        // An identity map used by query: a null projection selects exactly these eight columns,
        // and other T_BINDER columns such as HEAD_PHOTO are not listed in it.
        projectionMap = new HashMap<String, String>();
        projectionMap.put("ID", "ID");
        projectionMap.put("BINDER_NAME", "BINDER_NAME");
        projectionMap.put("BINDER_PHONE", "BINDER_PHONE");
        projectionMap.put("BINDER_ID", "BINDER_ID");
        projectionMap.put("BIND_STATUS", "BIND_STATUS");
        projectionMap.put("CREATE_TIME", "CREATE_TIME");
        projectionMap.put("DEFAULT_BIND", "DEFAULT_BIND");
        projectionMap.put("APPLY_ID", "APPLY_ID");
    }

    @Override
    public boolean onCreate() {
        // Only stores the shared helper; the database handle itself is fetched inside each
        // operation.
        mDBHelper = DBOpenHelper.getInstance(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        db = mDBHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case OBJECT:
                count = db.delete("T_BINDER", where, whereArgs);
                break;
            case OBJECT_ID:
                // For a URI ending in "bind/5", the path segments are ["bind", "5"], so index 1 is
                // the row ID "5".
                String noteId = uri.getPathSegments().get(1);
                // Example: where "BIND_STATUS=?" with args ["1"] becomes "ID=? AND
                // (BIND_STATUS=?)" with args ["5","1"]. The parentheses keep an OR in the caller's
                // clause inside the ID filter.
                count = db.delete("T_BINDER",
                        "ID=?"
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        prependArg(noteId, whereArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the URI as given, even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (sUriMatcher.match(uri)) {
            case OBJECT:
                type = "vnd.android.cursor.dir/vnd.children.side.bind";
                break;
            case OBJECT_ID:
                type = "vnd.android.cursor.item/vnd.children.side.bind";
                break;
            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts; a row URI is rejected before the database is
        // touched.
        if (sUriMatcher.match(uri) != OBJECT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long rowId = db.insert("T_BINDER", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
        // below.
        if (rowId > 0) {
            // The new URI is built from BindColumns.CONTENT_URI plus the returned rowid, and
            // observers of that URI are notified.
            Uri noteUri = ContentUris.withAppendedId(
                    BindColumns.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("T_BINDER");

        switch (sUriMatcher.match(uri)) {
            case OBJECT:
                qb.setProjectionMap(projectionMap);
                break;

            case OBJECT_ID:
                qb.setProjectionMap(projectionMap);
                // appendWhereEscapeString quotes the segment, producing ID='5', which compares as
                // text against the varchar ID column.
                qb.appendWhere("ID=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknow URI" + uri);
        }

        db = mDBHelper.getReadableDatabase();
        // The builder ANDs the caller's selection with the ID condition appended above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Lets this cursor be notified by the notifyChange calls that delete, insert and update
        // make.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case OBJECT:
                count = db.update("T_BINDER", values, where, whereArgs);
                break;

            case OBJECT_ID:
                String noteId = uri.getPathSegments().get(1);
                count = db.update("T_BINDER", values,
                        "ID"
                                + "=?"
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        prependArg(noteId, whereArgs));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Puts the row ID ahead of the caller's arguments so it binds to the leading "ID=?". Example:
     * ("7", ["a","b"]) gives ["7","a","b"]; null args give ["7"].
     */
    private static String[] prependArg(String first, String[] args) {
        int length = (args == null) ? 0 : args.length;
        String[] result = new String[length + 1];
        result[0] = first;
        if (length > 0) {
            System.arraycopy(args, 0, result, 1, length);
        }
        return result;
    }

}
