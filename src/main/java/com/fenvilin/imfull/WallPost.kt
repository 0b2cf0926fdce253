package com.fenvilin.imfull

/** 帖子数据模型。admin=true 时列表中显示编辑/删除按钮。 */
data class WallPost(
    val id: String,
    val name: String,
    val anonymous: Boolean,
    var text: String,
    val ts: Long,
    var likes: Int,
    var liked: Boolean,
    val replies: List<WallReply>,
    val admin: Boolean = false
)
