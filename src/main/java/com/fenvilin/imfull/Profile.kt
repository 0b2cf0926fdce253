/*
 * Builds a Profile from JSON. A null object gives an empty name and null fields, while a present
 * object gives empty strings for missing keys, because optString returns "" for them.
 */
package com.fenvilin.imfull

import org.json.JSONObject

/** 用户对外资料 */
data class Profile(
    val name: String,
    val className: String?,
    val major: String?,
    val sex: String?
) {
    companion object {
        fun fromJson(o: JSONObject?): Profile {
            if (o == null) return Profile("", null, null, null)
            return Profile(
                name = o.optString("name").orEmpty(),
                className = o.optString("className"),
                major = o.optString("major"),
                sex = o.optString("sex")
            )
        }
    }
}
