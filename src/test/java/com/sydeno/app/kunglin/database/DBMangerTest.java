/*
 * Tests DBManger against the content provider tables it writes: the signed-in user row and the
 * timetable's subject and version tables. users() counts rows of SydeNo.User through the
 * ContentResolver, which shows that saving a second user replaces the first instead of adding
 * another row. The timetable test parses a small Gson document into TimeTableInfo and reads the
 * resulting rows back through the provider.
 */
package com.sydeno.app.kunglin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.sydeno.app.kunglin.model.TimeTableInfo;
import com.sydeno.app.kunglin.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBMangerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The cursor is closed by try-with-resources after counting.
     */
    private int users() {
        try (Cursor cursor = app.getContentResolver().query(SydeNo.User.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The signed-in user through SydeNoProvider: empty, saved, replaced, uid updated, deleted. */
    @Test
    public void savesReadsAndDeletesUser() {
        DBManger db = new DBManger();
        // With no saved user every getter returns an empty string, not null, and getUserInfo still
        // returns an object.
        assertEquals("", db.getUserId(app));
        assertEquals("", db.getUnivId(app));
        assertEquals("", db.getUserInfo(app).getUserId());

        db.insertUserId(app, "tester", "univ01");
        UserInfo user = db.getUserInfo(app);
        assertEquals("tester", user.getUserId());
        assertEquals("univ01", user.getUid());
        assertEquals("", user.getLoginType());

        // A second insert replaces the row: the count stays 1 and the new id is read back.
        db.insertUserId(app, "other", "univ02");
        assertEquals(1, users());
        assertEquals("other", db.getUserId(app));
        // insertUserUniv changes only the uid; the user id stays "other".
        db.insertUserUniv(app, "univ03");
        assertEquals("univ03", db.getUnivId(app));
        assertEquals("other", db.getUserId(app));

        // deleteUserId reports true and leaves the table empty; deleteUserInfo clears a saved user
        // as well.
        assertTrue(db.deleteUserId(app));
        assertEquals(0, users());
        db.insertUserId(app, "tester", "univ01");
        db.deleteUserInfo(app);
        assertEquals("", db.getUserId(app));
    }

    /** On a new install the timetable's subjects, version and term are written and read. */
    @Test
    public void savesTimetable() {
        DBManger db = new DBManger();
        // One timeset entry gives one subject row, and version "7" is written to the version
        // table.
        db.setSubjectData(app, new Gson().fromJson("{\"version\":\"7\",\"timeset\":[{\"subject\":\"Math\",\"time\":\"Mon 1\","
                + "\"room\":\"A1\",\"color\":\"red\"}]}", TimeTableInfo.class));
        try (Cursor subjects = app.getContentResolver().query(SydeNo.TimeTableData.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, subjects.getCount());
            subjects.moveToFirst();
            assertEquals("Math", subjects.getString(subjects.getColumnIndexOrThrow(SydeNo.TimeTableData.COLUMN_SUBJECT_NAME)));
        }
        try (Cursor version = app.getContentResolver().query(SydeNo.TimeTableVer.CONTENT_URI, null, null, null, null)) {
            version.moveToFirst();
            assertEquals("7", version.getString(version.getColumnIndexOrThrow(SydeNo.TimeTableVer.COLUMN_TT_VER)));
        }
        // The main term is written and read back unchanged.
        db.updateMainTerm(app, "2026-1");
        assertEquals("2026-1", db.getMainTerm(app));
    }
}
