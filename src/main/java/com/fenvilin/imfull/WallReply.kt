/*
 * Holds one reply to a wall post; the adapter displays its name and text.
 */
package com.fenvilin.imfull

data class WallReply(
    val id: String,
    val name: String,
    val anonymous: Boolean,
    val text: String,
    val ts: Long
)
