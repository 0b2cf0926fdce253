/*
 * Runs a foreground service that keeps one background thread subscribed to the server's event
 * stream and turns selected events into system notifications. onCreate registers the channel and
 * enters the foreground, and onStartCommand starts the listener thread. That thread reads the
 * token from Store, SseReader.listen hands each parsed frame to handleFrame on the same thread,
 * and notify posts it. The stop flag, set in onDestroy, is polled by both the retry loop and the
 * reader.
 */
package com.fenvilin.imfull

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * 后台通知前台服务：
 *   监听 /im/events SSE 通道（带 token 鉴权），收到 message / room / matched / wall-reply / class-remind 时弹系统通知。
 */
class NotifyService : Service() {

    companion object {
        const val CHANNEL_ID = "im_full_messages"
        const val NOTIF_ID_FOREGROUND = 1001
        const val ACTION_STOP = "com.fenvilin.imfull.STOP"
        const val ACTION_START = "com.fenvilin.imfull.START"
    }

    /**
     * Shared with SseReader.listen; it is set in onDestroy and never cleared.
     */
    private val stop = AtomicBoolean(false)
    private var listener: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createChannel()
        // The channel is created first because on Android 8 and later the foreground notification
        // must name an existing channel.
        startForeground(NOTIF_ID_FOREGROUND, buildForegroundNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopSelf(); return START_NOT_STICKY
        }
        // Reconnect loop: after a failed listen it waits 3 s and retries. It ends when the token
        // is empty, stop is set, or the server closed the stream normally. A start while it runs
        // keeps the one loop.
        if (listener?.isAlive == true) return START_STICKY
        listener = thread {
            while (!stop.get()) {
                val token = Store.token(this)
                if (token.isEmpty()) break
                val ok = SseReader.listen(token, { frame -> handleFrame(frame.event, frame.data) }, stop)
                if (stop.get() || ok) break
                Thread.sleep(3000L)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() { stop.set(true); super.onDestroy() }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                CHANNEL_ID,
                "同学 IM 消息",
                NotificationManager.IMPORTANCE_HIGH
            ).apply { description = "私聊 / 房间 / 匹配 / 课表提醒通知" }
            val mgr = getSystemService(NotificationManager::class.java)
            mgr.createNotificationChannel(ch)
        }
    }

    private fun buildForegroundNotification(): Notification {
        val pi = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("同学 IM 运行中")
            .setContentText("正在后台接收新消息")
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentIntent(pi)
            .setOngoing(true)
            .build()
    }

    /**
     * Runs inside listen's try block, so malformed JSON makes listen return false and the loop
     * reconnects after 3 s.
     */
    private fun handleFrame(event: String, data: String) {
        val me = Store.me(this)
        when (event) {
            "message", "room" -> {
                val msg = JSONObject(data)
                val from = msg.optJSONObject("from")?.optString("name").orEmpty()
                if (me.isNotEmpty() && from == me) return  // 自己发的不通知
                // kind falls back to the event name: a "room" event without kind posts under
                // "room:<roomId>", while a "message" event without kind matches no branch and
                // posts nothing.
                val kind = msg.optString("kind", event)
                val text = msg.optString("text").orEmpty()
                when (kind) {
                    "p2p"   -> notify("私聊 · $from", text, "p2p:$from")
                    "room"  -> notify("房间 · $from", text, "room:${msg.optString("roomId")}")
                    "group" -> notify("群聊 · $from", text, "group:$from")
                }
            }
            "matched" -> {
                val o = JSONObject(data)
                val peer = o.optJSONObject("peer")?.optString("name").orEmpty()
                // An empty peer name falls back to the generic text.
                notify("匹配成功", if (peer.isNotEmpty()) "已与 $peer 配对，可直接私聊" else "已为你匹配到一位同学", "matched")
            }
            "wall-reply" -> {
                val o = JSONObject(data)
                val who = o.optJSONObject("reply")?.optString("name").orEmpty()
                val text = o.optJSONObject("reply")?.optString("text").orEmpty()
                // Tagged per postId, so replies to one post replace each other.
                notify("校园墙新回复", "$who：$text", "wall:${o.optString("postId")}")
            }
            "class-remind" -> {
                val o = JSONObject(data)
                // A missing title or place becomes an empty string.
                notify("课前提醒", o.optString("title") + " " + o.optString("place"), "remind")
            }
            else -> { /* 其他事件不弹通知 */ }
        }
    }

    /**
     * The notification id is tag.hashCode(), so a repeated tag replaces the earlier notification:
     * each "matched" event overwrites the last one, and a new private message from the same sender
     * replaces the previous one.
     */
    private fun notify(title: String, body: String, tag: String) {
        // Request code 0 with the same intent gives one shared PendingIntent, so a tap only opens
        // MainActivity.
        val pi = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val n = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // A failure to post is printed and swallowed so it cannot end the stream.
        try { NotificationManagerCompat.from(this).notify(tag.hashCode(), n) }
        catch (e: Exception) { e.printStackTrace() }
    }
}
