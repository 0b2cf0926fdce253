/*
 * Robolectric tests that drive MainActivity with the StubServer rule, while a second user acts
 * directly through ImApi. They cover the conversation list with unread counts and live updates,
 * random matching and cancelling, and room invite and kick.
 */
package com.fenvilin.imfull

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.fenvilin.imfull.ImApi.objects
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Conversations and chat, random match, rooms. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule val server = StubServer()

    /**
     * Waits until the convs reply for token lists name as an online peer.
     */
    private fun online(token: String, name: String) = waitUntil("$name online") {
        ImApi.convs(token).getJSONArray("peers").objects().any { it.getString("name") == name && it.getBoolean("online") }
    }

    @Test fun chatListUnreadAndLiveMessages() {
        val zhang = storeLogin("张三", "1")
        val li = ImApi.login("李四", "2").getString("token")
        val ear = Listener(li)
        // 李四 must show as online to 张三 before MainActivity starts, so the list can contain the 李四
        // 在线 row.
        online(zhang, "李四")
        val (a, b) = startMain()
        waitUntil("list") { rows(b.convList).any { it.startsWith("李四 在线") } }
        assertTrue(rows(b.convList)[0].startsWith("全校群聊"))

        ImApi.send(li, "group", "大家好")
        // A row reads name, last text and unread count, so this checks for a badge of 1 from 李四's
        // group message.
        waitUntil("group badge") { rows(b.convList).contains("全校群聊 大家好 1") }
        b.convList.getChildAt(0).performClick()
        waitUntil("history") { rows(b.msgList).any { it.contains("大家好") } }
        // Opening the group fetches its messages, which clears the unread count on the server.
        assertEquals(0, ImApi.convs(zhang).getJSONObject("group").getInt("unread"))

        ImApi.send(li, "group", "在吗")
        waitUntil("live message") { rows(b.msgList).any { it.contains("在吗") } }
        // The blank text trims to nothing and is not sent, so exactly three messages follow.
        b.inputText.setText("  ")
        b.sendBtn.performClick()
        b.inputText.setText("我在")
        b.sendBtn.performClick()
        waitUntil("own message") { b.msgList.adapter!!.itemCount == 3 && rows(b.msgList).last().startsWith("张三 我在") }
        assertEquals(listOf("大家好", "在吗", "我在"), ImApi.messages(li, "group").map { it.getString("text") })
        // Each row's horizontal gravity shows its side: 张三's own last message is on the right and
        // 李四's first is on the left.
        val side = { i: Int -> (b.msgList.getChildAt(i) as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK }
        assertEquals(Gravity.END, side(b.msgList.childCount - 1))
        assertEquals(Gravity.START, side(0))

        // a p2p message while the group is open raises that conversation's count
        ImApi.send(li, "p2p:张三", "私聊你")
        // The private message must not enter the open group's list. Closing the group then shows
        // it as a badge on 李四's row.
        waitUntil("idle") { true }
        assertEquals(3, b.msgList.adapter!!.itemCount)
        a.onBackPressed()
        waitUntil("p2p badge") { rows(b.convList).contains("李四 私聊你 1") }
        ear.close()
    }

    @Test fun matchWaitsCancelsAndPairs() {
        storeLogin("张三", "1")
        val li = ImApi.login("李四", "2").getString("token")
        val (_, b) = startMain()
        // The waiting state shows before the request returns, because toggleMatch sets matching
        // first.
        b.actionBtn.performClick()
        assertEquals(ctx.getString(R.string.match_waiting), b.subText.text.toString())
        assertEquals(ctx.getString(R.string.match_cancel), b.actionBtn.text.toString())
        ImApi.match(li)
        waitUntil("matched") { b.titleText.text.toString() == "李四" }
        assertEquals(View.VISIBLE, b.msgList.visibility)

        // a cancelled wait is taken off the server's list: the next two waiting users pair with each other
        go(b, "chat")
        // Starts and then cancels, each time waiting until the request re-enables the button.
        repeat(2) {
            b.actionBtn.performClick()
            waitUntil("request done") { b.actionBtn.isEnabled }
        }
        assertEquals(ctx.getString(R.string.match_start), b.actionBtn.text.toString())
        val wang = ImApi.login("王五", "3").getString("token")
        val ear = Listener(wang)
        online(li, "王五")
        // With 张三's wait cancelled, 王五 and 李四 pair with each other, and 王五's first event names 李四
        // as the peer.
        ImApi.match(wang)
        ImApi.match(li)
        waitUntil("wang matched") { ear.events().contains("matched") }
        assertTrue(ear.frames[0].data.contains("李四"))
        ear.close()
    }

    @Test fun roomCreateInviteMessageKick() {
        val zhang = storeLogin("张三", "1")
        val li = ImApi.login("李四", "2").getString("token")
        val (_, b) = startMain()
        go(b, "new_room")
        answer("学习小组")
        waitUntil("room open") { b.titleText.text.toString() == "学习小组" && b.subText.text.contains("房主 张三") }
        b.actionBtn.performClick()
        pick(0)
        answer("李四")
        waitUntil("invited") { b.subText.text.contains("李四") }
        val roomId = ImApi.convs(li).getJSONArray("rooms").getJSONObject(0).getString("id")

        ImApi.send(li, "room:$roomId", "老师来了")
        waitUntil("room message") { rows(b.msgList).any { it.contains("老师来了") } }

        // A kick by a non-host is refused by the server and surfaces as IOException.
        assertThrows(IOException::class.java) { ImApi.kick(li, "李四", roomId, "张三") }
        b.actionBtn.performClick()
        // Chooses kick, then the first non-host member, who is 李四.
        pick(1)
        pick(0)
        waitUntil("kicked") { !b.subText.text.contains("李四") }
        // 李四 loses the room while the host keeps it.
        assertEquals(0, ImApi.convs(li).getJSONArray("rooms").length())
        assertEquals(1, ImApi.convs(zhang).getJSONArray("rooms").length())
    }
}
