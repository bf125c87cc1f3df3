/*
 * Creates and migrates the SQLite file behind SydeNoProvider. The three CREATE TABLE strings are
 * assembled from SydeNo's names and fragments. onCreate runs them on a new file and seeds the
 * single timetable version row through createTimeTables. onUpgrade chooses one migration by the
 * stored version and runs it inside a transaction, so a failing step rolls the others back.
 */
package com.sydeno.app.kunglin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SydeNoDB extends SQLiteOpenHelper {

    // User table creation SQL statement
    protected static final String CREATE_TABLE_USER =
            "CREATE TABLE " + SydeNo.User.TABLE_NAME  +
                    SydeNo.START                      +
                    SydeNo.User._ID + SydeNo.PRIMARY_KEY + // Field: _id
                    SydeNo.User.COLUMN_USER_ID        + SydeNo.TEXT        + // Field: user_id
                    SydeNo.User.COLUMN_USER_UNIV_NAME + SydeNo.TEXT        + // Field: user_univ_name
                    SydeNo.User.COLUMN_USER_LOGIN_TYPE + SydeNo.TEXT        + // Field: user_login_type
                    SydeNo.User.COLUMN_USER_MODIFIED  + " Long"          + // Field: user_modified
                    SydeNo.END;

    // TimeTable version table creation SQL statement- Main term, semester, version
    protected static final String CREATE_TABLE_TIMETABLE_VERSION=
            "CREATE TABLE " + SydeNo.TimeTableVer.TABLE_NAME  +
            SydeNo.START                        +
            SydeNo.TimeTableVer._ID + SydeNo.PRIMARY_KEY + // Field: _id
            SydeNo.TimeTableVer.COLUMN_TT_VER         + SydeNo.TEXT        + // Field: tt_ver
            SydeNo.TimeTableVer.COLUMN_TT_SEM         + SydeNo.TEXT        + // Field: tt_sem
            SydeNo.TimeTableVer.COLUMN_TERM          + SydeNo.TEXT        + // Field: tt_term
            SydeNo.TimeTableVer.COLUMN_TT_MODIFIED    + " Long"         + // Field: tt_modified
            SydeNo.END;

    // TimeTable subj table creation SQL statement
    protected static final String CREATE_TABLE_TIMETABLE_DATA =
            "CREATE TABLE " + SydeNo.TimeTableData.TABLE_NAME  +
            SydeNo.START                        +
            SydeNo.TimeTableData._ID + SydeNo.PRIMARY_KEY + // Field: _id
            SydeNo.TimeTableData.COLUMN_SUBJECT_NUM             + SydeNo.INTEGER        + // Field: tt_sub_num
            SydeNo.TimeTableData.COLUMN_SUBJECT_NAME             + SydeNo.TEXT        + // Field: tt_sub_name
            SydeNo.TimeTableData.COLUMN_SUBJECT_TIME             + SydeNo.TEXT        + // Field: tt_sub_time
            SydeNo.TimeTableData.COLUMN_SUBJECT_ROOM      + SydeNo.TEXT        + // Field: tt_sub_room
            SydeNo.TimeTableData.COLUMN_SUBJECT_COLOR      + SydeNo.TEXT        + // Field: tt_sub_color
            SydeNo.TimeTableData.COLUMN_SUBJECT_MODIFIED      + " Long"        + // Field: sub_modified
            SydeNo.END;
    /**
     * Arguments pass straight to SQLiteOpenHelper. SydeNoProvider supplies the file name and
     * DATABASE_VERSION, which becomes the newVersion that onUpgrade receives.
     */
    public SydeNoDB (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. It creates the user table and the
        // timetable tables, with the version row that the 1001 upgrade also writes.
        db.execSQL(CREATE_TABLE_USER);
        // The user table string already includes user_login_type, so a new install needs none of
        // the ALTER TABLE steps in onUpgrade.
        createTimeTables(db);
    }

    // The timetable tables with their version row, as the 1001 upgrade writes them.
    private void createTimeTables(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TIMETABLE_DATA);
        db.execSQL(CREATE_TABLE_TIMETABLE_VERSION);
        // The insert is positional: the five values fill _id, tt_ver, tt_sem, tt_term and
        // tt_modified in the column order of CREATE_TABLE_TIMETABLE_VERSION. Adding a column there
        // means changing this statement as well. DBManger's version and term updates then modify
        // this row.
        db.execSQL("INSERT INTO " + SydeNo.TimeTableVer.TABLE_NAME + " VALUES (?, ?, ?, ?, ?)", new Object[]{1, "0", "0", "0", ""});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(newVersion <= oldVersion)
                return;
            // Exactly one case runs per upgrade, because each case ends in break. A stored version
            // outside 1001 to 1004 matches no case and changes nothing. For example, a stored 1003
            // with DATABASE_VERSION 1005 runs only the 1003 case.
            switch (oldVersion)
            {
                case 1001:
                    try {
                        // setTransactionSuccessful comes after the last step, so an exception
                        // thrown before it makes endTransaction roll back every step. Only
                        // IllegalStateException is caught here. Any other exception still passes
                        // through finally and then propagates.
                        db.beginTransaction();
                        // Dropping the timetable tables discards every stored subject and version
                        // value until they are written again. The table named univ is not named by
                        // any SydeNo constant.
                        String sql = "DROP TABLE IF EXISTS " + "univ;";
                        db.execSQL(sql);
                        sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableVer.TABLE_NAME;
                        db.execSQL(sql);
                        sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableData.TABLE_NAME;
                        db.execSQL(sql);
                        db.execSQL(CREATE_TABLE_TIMETABLE_DATA);
                        db.execSQL(CREATE_TABLE_TIMETABLE_VERSION);
                        // Writes the same seed values as createTimeTables, here as literals in the
                        // SQL text.
                        db.execSQL("INSERT INTO " + SydeNo.TimeTableVer.TABLE_NAME + " VALUES" + "(1"
                                + ", \"" + "0\"" + ", \"" + "0\"" + ", \"" + "0\", " + "\"\"" + ");");
                        // Adds the login type column with no declared type. Unlike the timetable
                        // data, the existing user rows are kept.
                        db.execSQL("ALTER TABLE " + SydeNo.User.TABLE_NAME + " ADD COLUMN " + SydeNo.User.COLUMN_USER_LOGIN_TYPE );


                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                // Repeats the steps of 1001.
                case 1002:
                    try {
                        db.beginTransaction();
                        String sql = "DROP TABLE IF EXISTS " + "univ;";
                        db.execSQL(sql);
                        sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableVer.TABLE_NAME;
                        db.execSQL(sql);
                        sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableData.TABLE_NAME;
                        db.execSQL(sql);
                        createTimeTables(db);
                        db.execSQL("ALTER TABLE " + SydeNo.User.TABLE_NAME + " ADD COLUMN " + SydeNo.User.COLUMN_USER_LOGIN_TYPE );

                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    break;

                // The same steps as 1002, minus the drop of univ.
                case 1003:
                    try {
                        db.beginTransaction();
                        String sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableVer.TABLE_NAME;
                        db.execSQL(sql);
                        sql = "DROP TABLE IF EXISTS " + SydeNo.TimeTableData.TABLE_NAME;
                        db.execSQL(sql);
                        createTimeTables(db);
                        db.execSQL("ALTER TABLE " + SydeNo.User.TABLE_NAME + " ADD COLUMN " + SydeNo.User.COLUMN_USER_LOGIN_TYPE );
                        db.setTransactionSuccessful();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                // Only adds the login type column; the timetable tables and their rows are left as
                // they are.
                case 1004:
                    try {
                        db.beginTransaction();
                        db.execSQL("ALTER TABLE " + SydeNo.User.TABLE_NAME + " ADD COLUMN " + SydeNo.User.COLUMN_USER_LOGIN_TYPE );

                        db.setTransactionSuccessful();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } finally {
                        db.endTransaction();
                    }
                    break;
            }
    }

}
