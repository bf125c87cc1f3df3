/*
 * Builds by hand a SQLite file in the shape of each older schema, versions 1001 to 1004, and then
 * opens it through SydeNoDB at version 1005 so that its upgrade runs. For each file it checks the
 * table set, the single timetable version row and the kept user row. tables() reads sqlite_master,
 * so the expected list holds only the app's own tables.
 */
package com.sydeno.app.kunglin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SydeNoDBTest {

    /**
     * Lists the user tables in name order. It skips android_metadata, which Android adds, and
     * sqlite_sequence and any other internal sqlite_ table, so the result can be compared with a
     * fixed alphabetical list.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    /** A database of each old version 1001-1004 ends with its user row kept, login type added, and the timetable tables with their version row. */
    @Test
    public void upgradesEachOldVersion() {
        Context app = RuntimeEnvironment.getApplication();
        for (int version = 1001; version <= 1004; version++) {
            // Each version gets its own file, so one upgrade run never sees tables left by
            // another.
            File file = app.getDatabasePath("old" + version + ".db");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, user_id TEXT, user_univ_name TEXT, user_modified Long)");
            old.execSQL("INSERT INTO user (user_id, user_univ_name) VALUES ('tester', 'univ01')");
            // Only 1001 and 1002 get a univ table, and the expected list after the upgrade has
            // none, so the upgrade has to drop it.
            if (version <= 1002) old.execSQL("CREATE TABLE univ (_id INTEGER PRIMARY KEY, univ_name TEXT)");
            // From 1002 on, the timetable tables and one version row '0' already exist. For 1001
            // the upgrade has to create them, and the check at the end expects exactly one row
            // with "0" in both cases.
            if (version >= 1002) {
                old.execSQL(SydeNoDB.CREATE_TABLE_TIMETABLE_VERSION);
                old.execSQL(SydeNoDB.CREATE_TABLE_TIMETABLE_DATA);
                old.execSQL("INSERT INTO timetable (tt_ver) VALUES ('0')");
            }
            // Stamps the file's user_version, so the helper sees an old version and upgrades it
            // instead of creating it. Closing first lets the helper open the file fresh.
            old.setVersion(version);
            old.close();

            // SQLiteOpenHelper runs the upgrade from the stamped version to 1005 on this first
            // open.
            SQLiteDatabase db = new SydeNoDB(app, file.getName(), null, 1005).getReadableDatabase();
            assertEquals(1005, db.getVersion());
            assertEquals("from " + version, List.of("timetable", "tt_subject", "user"), tables(db));
            try (Cursor ver = db.query(SydeNo.TimeTableVer.TABLE_NAME, null, null, null, null, null, null)) {
                assertEquals(1, ver.getCount());
                ver.moveToFirst();
                assertEquals("0", ver.getString(ver.getColumnIndexOrThrow(SydeNo.TimeTableVer.COLUMN_TT_VER)));
            }
            try (Cursor user = db.query(SydeNo.User.TABLE_NAME, null, null, null, null, null, null)) {
                user.moveToFirst();
                assertEquals("tester", user.getString(user.getColumnIndexOrThrow(SydeNo.User.COLUMN_USER_ID)));
                assertEquals("univ01", user.getString(user.getColumnIndexOrThrow(SydeNo.User.COLUMN_USER_UNIV_NAME)));
                // No old schema has a login type column, so the upgrade must add it, and the
                // existing row then reads null.
                assertNull(user.getString(user.getColumnIndexOrThrow(SydeNo.User.COLUMN_USER_LOGIN_TYPE)));
            }
            db.close();
        }
    }
}
