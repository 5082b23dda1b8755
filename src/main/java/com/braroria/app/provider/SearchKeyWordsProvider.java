/*
 * Content provider that keeps search keywords in one SQLite table. Each call matches its URI
 * against DbMetaData.KeywordsMetaData's matcher as either the whole collection or one row whose id
 * is the second path segment; anything else throws IllegalArgumentException, and insert accepts
 * only the collection. The DatabaseHelper built in onCreate creates the table on first open and
 * drops and recreates it on a version change. insert, update and delete notify the content
 * resolver, which reaches the cursors query registers.
 */
package com.braroria.app.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.braroria.app.provider.meta.DbMetaData;
import com.umeng.socialize.utils.Log;

public class SearchKeyWordsProvider extends ContentProvider {

    private static final String TAG = "SearchKeyWordsProvider";
    /**
     * Set in onCreate, which the platform runs before any query or write, so the other methods use
     * it without a null check.
     */
    private DatabaseHelper dh;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "SearchKeyWordsProvider.onCreate() called.");
        dh = new DatabaseHelper(this.getContext(), DbMetaData.DATABASE_NAME, null, DbMetaData.DATABASE_VERSION);
        // The database file itself is opened lazily by the helper on the first get*Database call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String orderBy;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (DbMetaData.KeywordsMetaData.getUriMatcher().match(uri)) {
            case DbMetaData.KeywordsMetaData.KEYWORDS_COLLECTION_URI:
                qb.setTables(DbMetaData.KeywordsMetaData.TABLE_NAME);
                // The projection map limits which column names callers may request and maps them
                // to table columns.
                qb.setProjectionMap(DbMetaData.KeywordsMetaData.getProjectionMap());
                break;
            case DbMetaData.KeywordsMetaData.KEYWORDS_SINGLE_ITEM_URI:
                qb.setTables(DbMetaData.KeywordsMetaData.TABLE_NAME);
                qb.setProjectionMap(DbMetaData.KeywordsMetaData.getProjectionMap());
                qb.appendWhere(DbMetaData.KeywordsMetaData._ID + "=");
                // Quotes the id as an SQL string literal, e.g. a second segment of 5 gives
                // _id='5', which the builder ANDs with the caller's selection.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        // 将传入的排序放入到查询语句中
        if (TextUtils.isEmpty(sortOrder))
            orderBy = DbMetaData.KeywordsMetaData.DEFAULT_SORT_ORDER;
        else
            orderBy = sortOrder;

        // 根据各种条件进行查询
        SQLiteDatabase db = dh.getReadableDatabase();
        // An empty or null sortOrder has fallen back to DEFAULT_SORT_ORDER; no GROUP BY or HAVING
        // is used.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // 注册监听器
        c.setNotificationUri(this.getContext().getContentResolver(), uri);
        // The cursor watches the query URI and its descendants, so notifyChange on an item URI
        // from insert also reaches a cursor opened on the collection.
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String s;
        // Maps the two URI forms to the collection and single-item MIME types from DbMetaData.
        switch (DbMetaData.KeywordsMetaData.getUriMatcher().match(uri)) {
            case DbMetaData.KeywordsMetaData.KEYWORDS_COLLECTION_URI:
                s = DbMetaData.KeywordsMetaData.CONTENT_TYPE;
                break;
            case DbMetaData.KeywordsMetaData.KEYWORDS_SINGLE_ITEM_URI:
                s = DbMetaData.KeywordsMetaData.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initvalues) {
        // 校验URI
        if (DbMetaData.KeywordsMetaData.getUriMatcher().match(uri) != DbMetaData.KeywordsMetaData.KEYWORDS_COLLECTION_URI) {
            throw new IllegalArgumentException("Unknow URI: " + uri);
        }
        ContentValues values;
        // Copying keeps the default date from being written into the caller's object; null input
        // becomes an empty set, which then fails the content check below.
        if (initvalues != null) {
            values = new ContentValues(initvalues);
        } else {
            values = new ContentValues();
        }

        Long now = Long.valueOf(System.currentTimeMillis());
        // 未指定创建时间时使用当前时间
        if (values.containsKey(DbMetaData.KeywordsMetaData.CREATED_DATE) == false) {
            values.put(DbMetaData.KeywordsMetaData.CREATED_DATE, now);
        }
        // Runs after the date default, so a missing content fails even though the date was filled
        // in.
        if (values.containsKey(DbMetaData.KeywordsMetaData.KEYWORDS_CONTENT) == false) {
            throw new SQLException("Failed to insert row, because 'content' is undefined");
        }
        SQLiteDatabase db = dh.getReadableDatabase();
        // The content column is the null-column hack, though the check above means values are
        // never empty; insert returns -1 on failure, otherwise the new row id, e.g. 12 gives
        // CONTENT_URI with 12 appended.
        long rowid = db.insert(DbMetaData.KeywordsMetaData.TABLE_NAME, DbMetaData.KeywordsMetaData.KEYWORDS_CONTENT, values);
        if (rowid > 0) {
            Uri insertedKeyWordsUri = ContentUris.withAppendedId(DbMetaData.KeywordsMetaData.CONTENT_URI,
                    rowid);
            getContext().getContentResolver().notifyChange(insertedKeyWordsUri, null);
            return insertedKeyWordsUri;
        }
        // Reached only when insert returned -1 or 0.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dh.getReadableDatabase();
        switch (DbMetaData.KeywordsMetaData.getUriMatcher().match(uri)) {
            case DbMetaData.KeywordsMetaData.KEYWORDS_COLLECTION_URI:
                // With a null selection every row in the table is deleted.
                count = db.delete(DbMetaData.KeywordsMetaData.TABLE_NAME, selection, selectionArgs);
                break;
            case DbMetaData.KeywordsMetaData.KEYWORDS_SINGLE_ITEM_URI:
                String rowid = uri.getPathSegments().get(1);
                // The caller's selection is wrapped in parentheses after AND, e.g. id 5 and
                // "userid=?" gives _id='5' AND (userid=?), so an OR inside it cannot widen the
                // match beyond row 5.
                count = db.delete(
                        DbMetaData.KeywordsMetaData.TABLE_NAME,
                        DbMetaData.KeywordsMetaData._ID
                                + "="
                                + DatabaseUtils.sqlEscapeString(rowid)
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        // Notifies even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dh.getReadableDatabase();
        switch (DbMetaData.KeywordsMetaData.getUriMatcher().match(uri)) {
            case DbMetaData.KeywordsMetaData.KEYWORDS_COLLECTION_URI:
                count = db.update(DbMetaData.KeywordsMetaData.TABLE_NAME, values, selection, selectionArgs);
                break;
            case DbMetaData.KeywordsMetaData.KEYWORDS_SINGLE_ITEM_URI:
                String rowid = uri.getPathSegments().get(1);
                // Builds the same id-plus-selection clause as delete.
                count = db.update(
                        DbMetaData.KeywordsMetaData.TABLE_NAME,
                        values,
                        DbMetaData.KeywordsMetaData._ID
                                + "="
                                + DatabaseUtils.sqlEscapeString(rowid)
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
        // Notifies even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Owns the keyword database file: opens it, creates the table on first use and rebuilds it on
     * version change.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Inner onCreate() called");

            // 创建表结构
            String sql = "CREATE TABLE " + DbMetaData.KeywordsMetaData.TABLE_NAME + " ("
                    + DbMetaData.KeywordsMetaData._ID + " INTEGER PRIMARY KEY,"
                    + DbMetaData.KeywordsMetaData.KEYWORDS_USERID + " TEXT," + DbMetaData.KeywordsMetaData.KEYWORDS_CONTENT + " TEXT,"
                    + DbMetaData.KeywordsMetaData.CREATED_DATE + " INTEGER" + ");";
            // _ID as INTEGER PRIMARY KEY is SQLite's rowid, so the row id insert returns is the
            // _ID value; the created date holds epoch milliseconds.
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Inner onUpgrade() called");
            Log.w(TAG, "Upgrade DB from ver." + oldVersion + " to ver." + newVersion);
            String sql = "DROP TABLE IF EXISTS " + DbMetaData.KeywordsMetaData.TABLE_NAME;
            // Dropping first discards every stored keyword, then onCreate rebuilds the empty table
            // under the new schema.
            db.execSQL(sql);
            onCreate(db);
        }

    }

}
