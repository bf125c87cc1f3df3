/*
 * A ContentProvider maps the content URIs of SydeNo's three tables onto SQLite through SydeNoDB.
 * onCreate opens the database and registers one URI path per table. query, insert, update and
 * delete each match the URI to a code, switch to that table and pass the caller's values and
 * selection through unchanged. Writes then notify observers of the requested URI.
 */
package com.sydeno.app.kunglin.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SydeNoProvider extends ContentProvider {

    private static final String DATABASE_NAME = "sydeno.db";
    /**
     * Raising this value makes SydeNoDB run onUpgrade with the previously stored version.
     */
    private static final int DATABASE_VERSION = 1005;

    /**
     * These match codes come back from uriMatcher. A URI whose path is not a registered table name
     * gets UriMatcher.NO_MATCH and takes no branch of the switches below.
     */
    private static final int USER = 0;
    private static final int UNIV = 1;
    private static final int TT_VERSION = 2;
    private static final int TT_SUBJECT = 3;

    private UriMatcher          uriMatcher;
    private SydeNoDB mCzDB;
    /**
     * Opened once in onCreate and used only by insert; query, update and delete ask the helper for
     * a database on each call.
     */
    private SQLiteDatabase      mSQLDB;

    @Override
    public boolean onCreate() {
        mCzDB = new SydeNoDB(getContext(), DATABASE_NAME, null, DATABASE_VERSION);

        // Opening the database here makes SydeNoDB run its onCreate or onUpgrade when the provider
        // starts, not on the first request.
        mSQLDB = mCzDB.getReadableDatabase();

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(SydeNo.AUTHORITY, SydeNo.User.TABLE_NAME,     USER);
        uriMatcher.addURI(SydeNo.AUTHORITY, SydeNo.TimeTableVer.TABLE_NAME,    TT_VERSION);
        uriMatcher.addURI(SydeNo.AUTHORITY, SydeNo.TimeTableData.TABLE_NAME,    TT_SUBJECT);

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch(uriType) {
            case USER:
                queryBuilder.setTables(SydeNo.User.TABLE_NAME);
                break;

            case TT_VERSION:
                queryBuilder.setTables(SydeNo.TimeTableVer.TABLE_NAME);
                break;

            case TT_SUBJECT:
                queryBuilder.setTables(SydeNo.TimeTableData.TABLE_NAME);
                break;
        }

        SQLiteDatabase db = mCzDB.getReadableDatabase();

        // No GROUP BY or HAVING is used. Projection, selection and sort order come straight from
        // the caller, and a null projection returns every column.
        Cursor cursor = queryBuilder.query(
                db, projection, selection, selectionArgs, null, null, sortOrder
        );

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        long rowID = 0;

        if (mSQLDB == null) {
            return null;
        }
        switch (uriType) {
            case USER:
                rowID = mSQLDB.insert(
                        SydeNo.User.TABLE_NAME,
                        null,
                        values
                );
                break;

            case TT_VERSION:
                rowID = mSQLDB.insert(
                        SydeNo.TimeTableVer.TABLE_NAME,
                        null,
                        values
                );
                break;

            case TT_SUBJECT:
                rowID = mSQLDB.insert(
                        SydeNo.TimeTableData.TABLE_NAME,
                        null,
                        values
                );
                break;
        }

        // SQLiteDatabase.insert returns -1 on failure, and an unmatched URI leaves rowID at 0, so
        // both cases return null. On success the id is appended, so row 5 gives .../user/5, while
        // observers are notified on the table URI.
        if (rowID > 0){
            Uri rowUri = ContentUris.withAppendedId(uri, rowID);

            getContext().getContentResolver().notifyChange(uri, null);
            return rowUri;
        } else {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = mCzDB.getWritableDatabase();

        int count = 0;

        switch(uriType) {
            case USER:
                count = db.delete(SydeNo.User.TABLE_NAME, selection, selectionArgs);
                break;
            case TT_VERSION:
                count = db.delete(SydeNo.TimeTableVer.TABLE_NAME, selection, selectionArgs);
                break;
            case TT_SUBJECT:
                count = db.delete(SydeNo.TimeTableData.TABLE_NAME, selection, selectionArgs);
                break;
        }

        // Fires even when nothing was deleted or the URI matched no table.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = mCzDB.getWritableDatabase();

        int count = 0;

        switch(uriType) {
            case USER:
                count = db.update(SydeNo.User.TABLE_NAME,           values, selection, selectionArgs);
                break;
            case TT_VERSION:
                count = db.update(SydeNo.TimeTableVer.TABLE_NAME,          values, selection, selectionArgs);
                break;
            case TT_SUBJECT:
                count = db.update(SydeNo.TimeTableData.TABLE_NAME,          values, selection, selectionArgs);
                break;
        }

        // As in delete, observers are notified whatever count is returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

}
