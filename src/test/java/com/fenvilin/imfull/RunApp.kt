/*
 * Runs the app end to end rather than asserting anything. It opens the launcher activity, fills in
 * the name and student id from the im.name and im.sid system properties (or their defaults), and
 * taps login. Once login has started another activity, MainActivity is built directly with the
 * drawer opened. The title bar, drawer entries and conversation rows are then printed to standard
 * output.
 */
package com.fenvilin.imfull

import android.widget.Button
import android.widget.EditText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's run command, not a test: starts the stand-in server and the app in Robolectric, logs in
 * with -Dim.name and -Dim.sid through the launcher activity and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @get:Rule val server = StubServer()

    @Test fun run() {
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.nameInput).setText(System.getProperty("im.name", "张三"))
        login.findViewById<EditText>(R.id.sidInput).setText(System.getProperty("im.sid", "2021001"))
        login.findViewById<Button>(R.id.loginBtn).performClick()
        // Login counts as done once it requests the next activity; Robolectric does not run that
        // activity, so startMain builds MainActivity itself.
        waitUntil("login") { shadowOf(login).peekNextStartedActivity() != null }
        val (_, b) = startMain()
        waitUntil("conversations") { rows(b.convList).isNotEmpty() }
        b.menuBtn.performClick()
        println("── ${b.titleText.text} · ${b.subText.text} [${b.actionBtn.text}]")
        println("抽屉: ${texts(b.drawerPanel).joinToString(" | ")}")
        rows(b.convList).forEach { println("  · $it") }
    }
}
