package com.fenvilin.imfull

/**
 * 房间信息：members 是房间里的同学。
 */
data class RoomInfo(
    val id: String,
    val name: String,
    val hostName: String,
    val aiIn: Boolean,
    val iAmHost: Boolean,
    val members: List<Profile>
)
