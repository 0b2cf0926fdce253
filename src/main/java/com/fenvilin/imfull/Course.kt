/*
 * Holds one timetable entry and builds it from a JSONObject. A null object yields an entry with
 * empty strings, day 0 and muted false.
 */
package com.fenvilin.imfull

import org.json.JSONObject

data class Course(
    val id: String,          // 唯一 id
    val day: Int,            // 1=周一 … 7=周日
    val start: String,       // 开始时间
    val end: String,         // 结束时间,可空
    val title: String,       // 课程名
    val place: String,       // 地点,可空
    val teacher: String,     // 老师,可空
    val period: String,      // 节次说明,可空
    val muted: Boolean       // 是否静音
) {
    companion object {
        /**
         * A missing or non-numeric "day" becomes 0 and a missing "muted" becomes false, while
         * missing string keys become empty strings through optString.
         */
        fun fromJson(o: JSONObject?): Course = if (o == null) {
            Course("", 0, "", "", "", "", "", "", false)
        } else Course(
            o.optString("id"),
            o.optInt("day", 0),
            o.optString("start"),
            o.optString("end"),
            o.optString("title"),
            o.optString("place"),
            o.optString("teacher"),
            o.optString("period"),
            o.optBoolean("muted", false)
        )
    }
}
