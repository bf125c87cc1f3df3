/*
 * Wraps the app's ContentResolver calls on the user, timetable subject and timetable version
 * tables, one method per task. Every call goes through the resolver with the CONTENT_URI constants
 * from SydeNo, so each write passes the provider's insert, update or delete and its change
 * notification. The user table is treated as one row: reads take the first row, and writes update
 * every row when any exists or insert one otherwise. setSubjectData replaces the whole subject
 * list and then stamps the version row that SydeNoDB seeds.
 */
package com.sydeno.app.kunglin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sydeno.app.kunglin.model.SubjectDetailInfo;
import com.sydeno.app.kunglin.model.TimeTableInfo;
import com.sydeno.app.kunglin.model.UserInfo;

import java.util.List;

public class DBManger {
    public DBManger() {}

    /**
     * Returns the id from the first user row, or "" when the query gives null or no rows.
     */
    public String getUserId(Context context) {
        Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);
        String userId = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                userId = cursor.getString(cursor.getColumnIndex(SydeNo.User.COLUMN_USER_ID));
            }
        }
        if (cursor != null) cursor.close();
        return userId;
    }

    /**
     * Always returns a new UserInfo, filled only when a user row exists. Uid is taken from the
     * univ name column, the same column getUnivId reads.
     */
    public UserInfo getUserInfo(Context context) {
        UserInfo tmp = new UserInfo();
        Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tmp.setUserId(cursor.getString(cursor.getColumnIndex(SydeNo.User.COLUMN_USER_ID)));
                tmp.setLoginType(cursor.getString(cursor.getColumnIndex(SydeNo.User.COLUMN_USER_LOGIN_TYPE)));
                tmp.setUid(cursor.getString(cursor.getColumnIndex(SydeNo.User.COLUMN_USER_UNIV_NAME)));
            }
        }
        if (cursor != null) cursor.close();

        return tmp;
    }
    /**
     * Upsert: the query is used only for its row count. With any rows, the null selection rewrites
     * id and univ name in every user row. With none, the inserted row holds just these two columns
     * and no login type.
     */
    public void insertUserId(Context context, String userId, String uid) {
        Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);

        ContentValues values = new ContentValues();
        values.put(SydeNo.User.COLUMN_USER_ID, userId);
        values.put(SydeNo.User.COLUMN_USER_UNIV_NAME, uid);
        if (cursor != null && cursor.getCount() > 0) {
            context.getContentResolver().update(SydeNo.User.CONTENT_URI, values, null, null);
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            context.getContentResolver().insert(SydeNo.User.CONTENT_URI, values);
        }
    }

    /**
     * Same pattern as insertUserId but writes only the univ name, so an existing user id is kept.
     */
    public void insertUserUniv(Context context, String univname) {
        Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);

        ContentValues values = new ContentValues();
        values.put(SydeNo.User.COLUMN_USER_UNIV_NAME, univname);
        if (cursor != null && cursor.getCount() > 0) {
            context.getContentResolver().update(SydeNo.User.CONTENT_URI, values, null, null);
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            context.getContentResolver().insert(SydeNo.User.CONTENT_URI, values);
        }
    }

    /**
     * Returns "" for a null cursor or an empty table; the cursor is closed on each return path.
     */
    public String getUnivId(Context context) {
        Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String univId = cursor.getString(cursor.getColumnIndex(SydeNo.User.COLUMN_USER_UNIV_NAME));
                cursor.close();
                return univId;
            }
            cursor.close();
        }
        return "";
    }

    private void deleteSubject(Context context) {
        Cursor cursor = context.getContentResolver().query(SydeNo.TimeTableData.CONTENT_URI, null, null, null, null);

        if (cursor != null) context.getContentResolver().delete(SydeNo.TimeTableData.CONTENT_URI, null, null);
        if (cursor != null) cursor.close();
    }
    /**
     * Order matters: all old subject rows are deleted, then one row is inserted per timeset entry
     * in list order, then the version is written. A null or empty timeset leaves the table empty
     * but still updates the version. Three entries give three inserts and one update.
     */
    public void setSubjectData(Context context, TimeTableInfo mData) {

        deleteSubject(context);
        if (mData.timeset != null && mData.timeset.size() > 0)
        {
            List<SubjectDetailInfo> lst = mData.timeset;

            for (int i = 0; i<lst.size(); i++){
                ContentValues values = new ContentValues();
                values.put(SydeNo.TimeTableData.COLUMN_SUBJECT_NAME, lst.get(i).subject);
                values.put(SydeNo.TimeTableData.COLUMN_SUBJECT_TIME, lst.get(i).time);
                values.put(SydeNo.TimeTableData.COLUMN_SUBJECT_ROOM, lst.get(i).room);
                values.put(SydeNo.TimeTableData.COLUMN_SUBJECT_COLOR, lst.get(i).color);

                context.getContentResolver().insert(SydeNo.TimeTableData.CONTENT_URI, values);
            }
        }
        ContentValues values = new ContentValues();
        values.put(SydeNo.TimeTableVer.COLUMN_TT_VER, mData.getVersion());
        // The null selection updates every version row; after SydeNoDB creates the tables, that is
        // the single row with _id 1.
        context.getContentResolver().update(SydeNo.TimeTableVer.CONTENT_URI, values, null, null);
    }

    /**
     * Returns false only when an exception is thrown; a null cursor skips the delete and still
     * returns true.
     */
    public boolean deleteUserId(Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                context.getContentResolver().delete(SydeNo.User.CONTENT_URI, null, null);
                cursor.close();
            }
            return true;
        } catch (Exception e) { e.printStackTrace(); return false; }
    }

    public void deleteUserInfo(Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                context.getContentResolver().delete(SydeNo.User.CONTENT_URI, null, null);
                cursor.close();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Adds a further version row holding only the term rather than changing the existing one.
     */
    public void insertMainTerm(Context context, String term) {
        ContentValues values = new ContentValues();
        values.put(SydeNo.TimeTableVer.COLUMN_TERM, term);

        context.getContentResolver().insert(SydeNo.TimeTableVer.CONTENT_URI, values);
    }

    public void updateMainTerm(Context context, String term) {
        ContentValues values = new ContentValues();
        values.put(SydeNo.TimeTableVer.COLUMN_TERM, term);

        context.getContentResolver().update(SydeNo.TimeTableVer.CONTENT_URI, values, null, null);
    }

    /**
     * Unlike the user getters, returns null instead of "" when there is no version row.
     */
    public String getMainTerm(Context context) {
        Cursor cursor = context.getContentResolver().query(SydeNo.TimeTableVer.CONTENT_URI, null, null, null, null);
        String term = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                term = cursor.getString(cursor.getColumnIndex(SydeNo.TimeTableVer.COLUMN_TERM));
            }
        }
        if (cursor != null) cursor.close();
        return term;
    }

}
