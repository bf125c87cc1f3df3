/*
 * Holds one timetable subject's name, time, room and colour as public strings.
 */
package com.sydeno.app.kunglin.model;

// 시간표 과목
public class SubjectDetailInfo {
    public String subject, time, room, color;
}
