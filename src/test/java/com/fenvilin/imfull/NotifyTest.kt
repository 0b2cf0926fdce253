/*
 * Runs NotifyService against the stub server with two logged-in users and checks that events
 * caused by others become system notifications, while the user's own group message does not. The
 * service is created and started, and the test waits until li sees one peer, which it takes as the
 * sign that the service's listener is connected. It then drives messages, a room invite, a match,
 * a wall reply and a near-term course through ImApi. Posted notifications are read from the shadow
 * NotificationManager as a title-to-text map.
 */
package com.fenvilin.imfull

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import java.time.LocalDateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** NotifyService listens to the user's events and posts notifications. */
@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    @get:Rule val server = StubServer()

    @Test fun eventsFromOthersBecomeNotifications() {
        val zhang = storeLogin("张三", "1")
        val li = ImApi.login("李四", "2").getString("token")
        val ctl = Robolectric.buildService(NotifyService::class.java, Intent().setAction(NotifyService.ACTION_START))
        val svc = ctl.create().startCommand(0, 1).get()
        waitUntil("listening") { ImApi.convs(li).getJSONArray("peers").length() == 1 }
        // Without a new intent the started service keeps its ACTION_START intent, so this repeats
        // the start while the first listener is still running.
        ctl.startCommand(0, 2)  // a second start while running keeps the one listener

        ImApi.send(zhang, "group", "我自己发的")
        ImApi.send(li, "p2p:张三", "你好")
        ImApi.send(li, "group", "大家好")
        val room = ImApi.createRoom(li, "李四", "小组")
        ImApi.invite(li, "李四", room.id, "张三")
        ImApi.send(li, "room:${room.id}", "开会")
        ImApi.match(zhang)
        ImApi.match(li)
        ImApi.wallPost(zhang, "求助", false)
        ImApi.wallReply(li, ImApi.wall(li)[0].id, "来了")
        // A course two minutes from now on today's weekday makes the reminder expected below due
        // at once; start is written as H:MM, so 9:05 for 09:05.
        val soon = LocalDateTime.now().plusMinutes(2)
        ImApi.addCourse(zhang, JSONObject().put("title", "高数").put("day", soon.dayOfWeek.value)
            .put("start", "%d:%02d".format(soon.hour, soon.minute)).put("place", "教一"))

        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // Rebuilt on every call; associate keeps the last notification for each title, so two
        // notifications sharing a title count once.
        val shown = { nm.allNotifications.associate { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) } }
        val expected = mapOf("私聊 · 李四" to "你好", "群聊 · 李四" to "大家好", "房间 · 李四" to "开会",
            "匹配成功" to "已与 李四 配对，可直接私聊", "校园墙新回复" to "李四：来了", "课前提醒" to "高数 教一")
        // Checks containment rather than equality, so extra notifications do not block the wait.
        waitUntil("notifications") { shown().entries.containsAll(expected.entries) }
        assertFalse(shown().containsValue("我自己发的"))
        // Counts live threads that have any frame from NotifyService or its nested and lambda
        // classes, since their names start with its class name; exactly one shows that the second
        // start added no listener.
        assertEquals(1, Thread.getAllStackTraces().values.count { st -> st.any { it.className.startsWith(NotifyService::class.java.name) } })

        ctl.withIntent(Intent().setAction(NotifyService.ACTION_STOP)).startCommand(0, 3)
        assertTrue(shadowOf(svc).isStoppedBySelf)
        // After the stop, the map still holds the six expected titles plus one more, so stopping
        // removed none of them.
        assertEquals(expected.size + 1, shown().size)
    }
}
