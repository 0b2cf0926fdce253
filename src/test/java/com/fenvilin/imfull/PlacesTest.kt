/*
 * Drives the main screen's campus wall, timetable and remote desktop pages through their views,
 * and cross-checks the results with direct ImApi calls and a Listener on the other user's event
 * stream. Each test logs in with storeLogin, opens MainActivity, switches pages with go, and uses
 * waitUntil so that network results reach the lists. Dialog input goes through answer and dialog,
 * and tap reaches a button inside a laid-out list row.
 */
package com.fenvilin.imfull

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import java.io.IOException
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Campus wall, timetable with reminders, remote desktop. */
@RunWith(RobolectricTestRunner::class)
class PlacesTest {
    /**
     * The remote-desktop test below signs in successfully with exactly these two values.
     */
    @get:Rule val server = StubServer("--rdp-user", "student", "--rdp-pwd", "s3cret")

    /**
     * Row counts laid-out children rather than adapter positions, so it matches the order of
     * rows() only while every row is on screen.
     */
    private fun tap(list: View, row: Int, id: Int) = (list as android.view.ViewGroup).getChildAt(row).findViewById<View>(id)

    @Test fun wallPostLikeReplyEditDelete() {
        storeLogin("张三", "1")
        val li = ImApi.login("李四", "2").getString("token")
        // li posts first, so once zhang posts, zhang's own post sits at row 0 and li's at row 1.
        ImApi.wallPost(li, "李四的帖子", false)
        val ear = Listener(li)
        val (_, b) = startMain()
        go(b, "wall")
        waitUntil("wall") { rows(b.wallList).size == 1 }
        b.wallPostBtn.performClick()
        b.wallInput.setText("匿名吐槽")
        b.anonCheck.isChecked = true
        b.wallPostBtn.performClick()
        waitUntil("own post on top") { rows(b.wallList).size == 2 }
        val mine = rows(b.wallList)[0]
        // The first argument is the failure message, so a mismatch prints the row text.
        assertTrue(mine, mine.startsWith("匿名") && mine.contains("匿名吐槽") && mine.contains("编辑") && mine.contains("删除"))
        assertFalse(rows(b.wallList)[1].contains("编辑"))
        // Seen from li's side, the anonymous post carries an empty name and no admin flag, and
        // deleting it as li throws IOException.
        val seen = ImApi.wall(li)[0]
        assertEquals("", seen.name)
        assertFalse(seen.admin)
        assertThrows(IOException::class.java) { ImApi.wallDelete(li, seen.id) }

        // Re-finds the button on each call, so every check reads the row as it is currently laid
        // out after a refresh.
        val like = { tap(b.wallList, 1, R.id.likeBtn) as TextView }
        like().performClick()
        waitUntil("liked") { like().text == "👍 1" }
        // The text colour carries the like state: blue when liked, sub when not.
        assertEquals(ctx.getColor(R.color.blue), like().currentTextColor)
        like().performClick()
        waitUntil("unliked") { like().text == "👍 0" }
        assertEquals(ctx.getColor(R.color.sub), like().currentTextColor)

        tap(b.wallList, 1, R.id.replyBtn).performClick()
        answer("写得好")
        waitUntil("reply") { rows(b.wallList)[1].contains("张三：写得好") }
        // The reply also reaches li's own stream as a wall-reply event.
        waitUntil("wall-reply event") { ear.events().contains("wall-reply") }

        // Row 0 is zhang's post, the only row whose text includes the edit and delete buttons.
        tap(b.wallList, 0, R.id.editBtn).performClick()
        answer("改过了")
        waitUntil("edited") { rows(b.wallList)[0].contains("改过了") }
        tap(b.wallList, 0, R.id.delBtn).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { rows(b.wallList).size == 1 }
        ear.close()
    }

    @Test fun timetableAddMuteDeleteClearAndRemind() {
        val zhang = storeLogin("张三", "1")
        val ear = Listener(zhang)
        val (_, b) = startMain()
        go(b, "tt")
        b.ttAddBtn.performClick()
        // Fields are filled in order: title, day, start. An empty title is refused with a toast.
        answer("", "1", "8:00")
        assertEquals("课程名不能为空", ShadowToast.getTextOfLatestToast())

        // Three minutes ahead on today's weekday, so 14:07 at 14:04:30; both courses below share
        // this start time.
        val soon = LocalDateTime.now().plusMinutes(3)
        val start = "%d:%02d".format(soon.hour, soon.minute)
        b.ttAddBtn.performClick()
        // Fields in order are title, day as DayOfWeek.value (Monday 1 to Sunday 7), start, an
        // empty fourth field and place.
        answer("英语", "${soon.dayOfWeek.value}", start, "", "外语楼")
        waitUntil("added") { rows(b.ttList).size == 1 }
        // A plain tap toggles the mute, which shows as the 🔕 prefix on the row.
        b.ttList.getChildAt(0).performClick()
        waitUntil("muted") { rows(b.ttList)[0].startsWith("🔕 英语") }
        b.ttAddBtn.performClick()
        answer("高数", "${soon.dayOfWeek.value}", start, "", "教一 101")
        // Both courses start at the same time, yet exactly one class-remind arrives and it names
        // 高数, so the muted course sends none.
        waitUntil("remind") { ear.frames.toList().any { it.event == "class-remind" } }
        assertEquals(1, ear.frames.count { it.event == "class-remind" })
        assertTrue(ear.frames.first { it.event == "class-remind" }.data.contains("高数"))

        waitUntil("two") { rows(b.ttList).size == 2 }
        // A long click opens a delete confirmation for row 0.
        b.ttList.getChildAt(0).performLongClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { rows(b.ttList).size == 1 }
        b.ttClearBtn.performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("cleared") { rows(b.ttList).isEmpty() }
        // Clearing empties the course list on the server too, not only the list on screen.
        assertEquals(0, ImApi.courses(zhang).size)
        ear.close()
    }

    @Test fun remoteDesktopSignInAndOut() {
        storeLogin("张三", "1")
        val (_, b) = startMain()
        go(b, "rdp")
        b.rdpUser.setText("student")
        // With an empty password the error is visible directly after the click, with no wait, so
        // the check runs before any request.
        b.rdpAuthBtn.performClick()
        assertEquals(View.VISIBLE, b.rdpErr.visibility)
        b.rdpPwd.setText("wrong")
        b.rdpAuthBtn.performClick()
        // A wrong password shows the refusal text only after the server answers, hence the wait.
        waitUntil("refused") { b.rdpErr.isShown && b.rdpErr.text == "用户名或密码错误" }
        b.rdpPwd.setText("s3cret")
        b.rdpAuthBtn.performClick()
        waitUntil("desktop") { b.rdpDesktop.isShown }
        assertEquals(View.GONE, b.rdpAuthView.visibility)
        assertTrue(b.rdpStatus.text.isNotEmpty())
        // The desktop image arrives decoded at 320 px wide.
        assertEquals(320, (b.rdpImage.drawable as BitmapDrawable).bitmap.width)
        b.rdpLogout.performClick()
        assertEquals(View.VISIBLE, b.rdpAuthView.visibility)
        // Logout switches back to the sign-in view at once, with no server round trip awaited.
        assertEquals(View.GONE, b.rdpDesktop.visibility)
    }
}
