package com.fenvilin.imfull

// ── Conversation list (会话列表背后的数据结构) ─────────────────
data class Conv(
    val key: String,                 // 稳定 key
    val type: String,                // 会话类型
    var title: String,
    var sub: String,                 // 副标题,无最后一条消息时显示
    var lastText: String,            // 最后一条消息文字
    var ts: Long,                    // 最后活动时间
    var unread: Int,
    var peerName: String?,
    var roomId: String?
)
