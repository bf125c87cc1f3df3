/*
 * Holds the database contract: the provider authority, SQL type fragments that SydeNoDB joins into
 * CREATE TABLE statements, and each table's name, content URI and column names. DBManger, SydeNoDB
 * and SydeNoProvider all read these constants, so a change here alters the schema and the URIs
 * together.
 */
package com.sydeno.app.kunglin.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class SydeNo {

    public static final String  AUTHORITY           = "com.sydeno.app.kunglin";

    /**
     * Each type fragment ends in ", " so that name-plus-fragment pairs can be chained. The last
     * column instead takes a type with no comma, so END closes the list, as in "user_modified
     * Long);".
     */
    public static final String INTEGER              = " INTEGER, ";
    public static final String LONG                 = " LONG, ";
    public static final String TEXT                 = " TEXT, ";
    public static final String PRIMARY_KEY          = " INTEGER PRIMARY KEY, ";
    public static final String START                = " (";
    public static final String END                  = ");";

    public static final class User implements BaseColumns {
        private static final String SCHEME      = "content://";
        private static final String PATH_USER          = "/user";
        private static final String PATH_USER_ID       = "/user/";

        public static final String TABLE_NAME           = "user";

        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + AUTHORITY + PATH_USER);

        public static final Uri CONTENT_ID_URI_BASE =
                Uri.parse(SCHEME + AUTHORITY + PATH_USER_ID);
        public static final String COLUMN_USER_ID       = "user_id";
        public static final String COLUMN_USER_UNIV_NAME= "user_univ_name";
        public static final String COLUMN_USER_LOGIN_TYPE= "user_login_type";
        public static final String COLUMN_USER_MODIFIED = "user_modified";

        /**
         * The private constructor keeps this holder of constants from being instantiated.
         */
        private User() {}
    }

    public static final class TimeTableVer implements BaseColumns {
        /**
         * SCHEME and PATH_TT_VER are declared below, so they are named through the class. Being
         * constant strings, they already hold their values when this line runs.
         */
        public static final Uri CONTENT_URI = Uri.parse(TimeTableVer.SCHEME + AUTHORITY + TimeTableVer.PATH_TT_VER);

        public static final String TABLE_NAME           = "timetable";

        private static final String PATH_TT_VER         = "/timetable";
        private static final String PATH_TT_ID          = "/timetable/";
        private static final String SCHEME            = "content://";
        public static final String COLUMN_TT_VER        = "tt_ver";
        public static final String COLUMN_TT_SEM        = "tt_sem";
        public static final String COLUMN_TERM          = "tt_term";
        public static final String COLUMN_TT_MODIFIED   = "tt_modified";

    }
    public static final class TimeTableData implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(TimeTableData.SCHEME + AUTHORITY + TimeTableData.PATH_SUBJECT);
        public static final String TABLE_NAME = "tt_subject";
        private static final String PATH_SUBJECT = "/tt_subject";
        private static final String PATH_SUBJECT_ID = "/tt_subject/";
        private static final String SCHEME = "content://";

        public static final String COLUMN_SUBJECT_NUM = "tt_sub_num";
        public static final String COLUMN_SUBJECT_NAME = "tt_sub_name";
        public static final String COLUMN_SUBJECT_TIME = "tt_sub_time";
        public static final String COLUMN_SUBJECT_ROOM = "tt_sub_room";
        public static final String COLUMN_SUBJECT_COLOR = "tt_sub_color";
        public static final String COLUMN_SUBJECT_MODIFIED   = "sub_modified";
    }

}
