/*
 * Shared helpers for these tests: StubServer runs the Python stub for each test and points ImApi
 * at it, and the free functions drive Robolectric views. waitUntil advances the main looper in 20
 * ms steps so posted callbacks and results from background threads reach the UI. rows and texts
 * flatten visible TextViews into strings for assertions, and find, dialog, answer and pick reach
 * into the latest dialog. A typical test calls storeLogin, then startMain, then go, then
 * waitUntil.
 */
package com.fenvilin.imfull

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import com.fenvilin.imfull.databinding.ActivityMainBinding
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts stubs/server.py on a free port and points ImApi (and so SseReader) at it. */
class StubServer(private vararg val args: String) : ExternalResource() {
    private lateinit var proc: Process
    public override fun before() {
        // Binding port 0 makes the OS pick a free port; the socket is closed right away so the
        // stub can bind that port.
        val port = ServerSocket(0).use { it.localPort }
        proc = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "$port") + args)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Blocks until the stub prints its first line. Only the exact ready line passes; anything
        // else, including null if the process exits, makes check throw before the test body runs.
        val line = proc.inputStream.bufferedReader().readLine()
        check(line == "listening on $port") { "stub did not start: $line" }
        // This is a global setting, so every later ImApi call targets this stub until another
        // before() replaces it.
        ImApi.server = "http://127.0.0.1:$port"
    }
    public override fun after() { proc.destroy() }
}

val ctx get() = RuntimeEnvironment.getApplication()

/** Logs in on the stub and stores the login as the app does; returns the token. */
fun storeLogin(name: String, sid: String): String {
    val token = ImApi.login(name, sid).getString("token")
    Store.save(ctx, token, sid, name)
    return token
}

/** A second user's event stream, the app's own SseReader on its own thread. */
class Listener(token: String) {
    /**
     * A synchronized list, because the reader thread appends while the test thread reads;
     * iterating it must hold its lock, as events() does.
     */
    val frames: MutableList<SseReader.Frame> = Collections.synchronizedList(ArrayList())
    private val stop = AtomicBoolean(false)
    /**
     * A daemon thread, so an unclosed listener cannot keep the JVM alive; the stop flag passed to
     * listen is the one close() sets.
     */
    init { thread(isDaemon = true) { SseReader.listen(token, { frames.add(it) }, stop) } }
    fun events() = synchronized(frames) { frames.map { it.event } }
    fun close() = stop.set(true)
}

/** Runs the main looper (and frames) until cond holds, at most 10 s. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // idleFor advances Robolectric's clock by 20 ms and runs due main-thread tasks; the real
        // sleep gives background threads time to work. The condition is checked before the
        // deadline, so a condition that holds returns even at the last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The texts of a list's laid-out rows, one string a row. */
fun rows(list: RecyclerView): List<String> =
    (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }

/** The texts of the shown TextViews under v. */
fun texts(v: View): List<String> = when {
    // Both INVISIBLE and GONE drop the whole subtree.
    v.visibility != View.VISIBLE -> emptyList()
    // EditText and Button extend TextView, so input text and button labels are included too.
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun <T : View> find(v: View, type: Class<T>): List<T> = when {
    // A matching view's own children are not searched.
    type.isInstance(v) -> listOf(type.cast(v)!!)
    v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it), type) }
    else -> emptyList()
}

/** Starts MainActivity as the app does after login and binds its views. */
fun startMain(): Pair<MainActivity, ActivityMainBinding> {
    val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The first child of the content frame is the inflated layout root that the binding expects.
    return a to ActivityMainBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
}

/** Opens the drawer and taps the entry with this tag. */
fun go(b: ActivityMainBinding, tag: String) {
    b.menuBtn.performClick()
    b.drawerPanel.findViewWithTag<View>(tag).performClick()
}

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Fills the latest dialog's text fields in order and presses its positive button. */
fun answer(vararg values: String) {
    val d = dialog()
    // zip stops at the shorter list, so extra fields keep their text and extra values are dropped;
    // fields are taken in depth-first layout order.
    find(d.window!!.decorView, EditText::class.java).zip(values).forEach { (e, v) -> e.setText(v) }
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Runs the tasks the click posted, so the dialog's result is applied before the caller
    // continues.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Picks item i of the latest list dialog. */
fun pick(i: Int) { dialog().listView.performItemClick(null, i, 0) }
