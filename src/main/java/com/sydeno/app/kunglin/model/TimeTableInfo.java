/*
 * Models a timetable reply, a version plus its subjects, where a missing version reads as empty.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

import java.util.List;

// 시간표 api
public class TimeTableInfo {
    private String version;
    public List<SubjectDetailInfo> timeset;

    public String getVersion() {
        return Utils.isNullString(version);
    }
}
