/*
 * Robolectric tests for the start path. They check that the launcher opens LoginActivity, that
 * login validates input and stores the server's token before opening MainActivity, and that a
 * stored token skips the form. They also check that the drawer leaves exactly one panel visible,
 * and that logout clears Store and stops NotifyService.
 */
package com.fenvilin.imfull

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Start, log in, the main screen's drawer, log out. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val server = StubServer()

    @Test fun launcherShowsLogin() {
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertTrue(a.findViewById<Button>(R.id.loginBtn).isShown)
    }

    @Test fun loginSavesAndOpensMain() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.nameInput).setText("张三")
        // Only the name is filled in, so the error shows synchronously and no request goes out.
        a.findViewById<Button>(R.id.loginBtn).performClick()
        // an empty student id shows the error and sends nothing
        assertEquals(View.VISIBLE, a.findViewById<TextView>(R.id.errorText).visibility)
        waitUntil("idle") { true }
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("", Store.token(a))

        a.findViewById<EditText>(R.id.sidInput).setText("2021001")
        a.findViewById<Button>(R.id.loginBtn).performClick()
        // The token is saved from the worker thread's result after it is posted to the main
        // thread, so the test waits for it.
        waitUntil("login") { Store.token(a).isNotEmpty() }
        assertEquals("张三", Store.me(a))
        assertEquals("2021001", Store.sid(a))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // with a token stored the app goes straight on to MainActivity
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The second activity finds the token, starts MainActivity and finishes without inflating
        // its form.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test fun drawerShowsUserAndSwitchesPlaces() {
        storeLogin("张三", "2021001")
        val (a, b) = startMain()
        // MainActivity starts NotifyService with ACTION_START during onCreate.
        assertEquals(NotifyService.ACTION_START, shadowOf(a).nextStartedService.action)
        b.menuBtn.performClick()
        assertEquals(View.VISIBLE, b.drawerPanel.visibility)
        assertEquals(View.VISIBLE, b.scrim.visibility)
        assertEquals("张三", b.userNameText.text.toString())
        assertTrue(b.userIdText.text.contains("2021001"))
        b.scrim.performClick()
        assertEquals(View.GONE, b.drawerPanel.visibility)
        assertEquals(View.GONE, b.scrim.visibility)

        val places = listOf("wall" to b.wallPanel, "tt" to b.ttPanel, "rdp" to b.rdpPanel, "chat" to b.chatPanel)
        for ((tag, panel) in places) {
            go(b, tag)
            assertEquals(View.GONE, b.drawerPanel.visibility)
            // After each switch, exactly the chosen panel is visible and the drawer is closed.
            places.forEach { (_, p) -> assertEquals(p == panel, p.visibility == View.VISIBLE) }
        }
        // Ending on chat with no conversation open gives the chat tab title.
        assertEquals("聊天", b.titleText.text.toString())
        go(b, "tt")
        assertEquals("课表", b.titleText.text.toString())
    }

    @Test fun logoutClearsAndReturnsToLogin() {
        storeLogin("张三", "2021001")
        val (a, b) = startMain()
        // Consumes the ACTION_START service start, so the next recorded one is logout's
        // ACTION_STOP.
        shadowOf(a).nextStartedService
        go(b, "chat")
        b.menuBtn.performClick()
        b.logoutBtn.performClick()
        assertEquals("", Store.token(a))
        assertEquals(NotifyService.ACTION_STOP, shadowOf(a).nextStartedService.action)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // With Store cleared, a fresh LoginActivity keeps its form instead of finishing.
        assertFalse(Robolectric.buildActivity(LoginActivity::class.java).setup().get().isFinishing)
    }
}
