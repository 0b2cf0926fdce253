/*
 * Hosts the whole signed-in app in one activity. The place field selects which of the chat, wall,
 * timetable and remote-desktop panels is visible, and updateTitle derives the header from place
 * and the open conversation. Every server call goes through io, which runs ImApi on a worker
 * thread and applies the result on the main thread unless the activity is already destroyed. A
 * background listen loop turns server events into list or message reloads, and the shared stop
 * flag ends it on destroy or logout. Conversation state is open plus room, which openConv and
 * closeConv always reset together.
 */
package com.fenvilin.imfull

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvilin.imfull.ImApi.objects
import com.fenvilin.imfull.databinding.ActivityMainBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * 主页：左侧抽屉切换 聊天 / 校园墙 / 课表 / 远程桌面；
 * 页面在前台时自己监听 /im/events，让打开的会话实时刷新。
 */
class MainActivity : AppCompatActivity(), WallAdapter.WallHost {
    private lateinit var b: ActivityMainBinding
    /**
     * Shared with the listen thread and passed into SseReader. Once set it is never cleared, so a
     * stopped loop does not restart in this activity instance.
     */
    private val stop = AtomicBoolean(false)
    /**
     * Read from Store on every access, so it is empty after Store.clear in logout.
     */
    private val token get() = Store.token(this)
    private val me get() = Store.me(this)

    /**
     * One of chat, wall, tt or rdp; the same strings tag the drawer entries.
     */
    private var place = "chat"
    private val convs = ArrayList<Conv>()
    private val msgs = ArrayList<Msg>()
    private var open: Conv? = null          // 当前打开的会话
    private var room: RoomInfo? = null      // 打开的是房间时的房间信息
    /**
     * Number of peers marked online in the last convs reply. A value of 0 also adds the empty
     * placeholder row.
     */
    private var online = 0
    private var matching = false
    private val posts = ArrayList<WallPost>()
    private val courses = ArrayList<Course>()
    /**
     * Empty means there is no remote-desktop session; updateTitle and rdpLogout rely on that.
     */
    private var rdpSession = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (token.isEmpty()) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.userNameText.text = me
        b.userIdText.text = "学号 ${Store.sid(this)}"
        b.menuBtn.setOnClickListener { drawer(true) }
        b.scrim.setOnClickListener { drawer(false) }
        // Drawer entries are looked up by view tags equal to the place names passed to show.
        for (p in listOf("chat", "wall", "tt", "rdp")) {
            b.drawerPanel.findViewWithTag<View>(p).setOnClickListener { drawer(false); show(p) }
        }
        b.drawerPanel.findViewWithTag<View>("new_room").setOnClickListener { drawer(false); newRoom() }
        b.logoutBtn.setOnClickListener { logout() }

        b.convList.layoutManager = LinearLayoutManager(this)
        b.convList.adapter = ConvAdapter(convs, { openConv(it) })
        b.msgList.layoutManager = LinearLayoutManager(this)
        b.msgList.adapter = MsgAdapter(msgs, me)
        b.sendBtn.setOnClickListener { send() }
        // The same button starts or cancels matching when no conversation is open, and manages the
        // room otherwise. In the second case updateTitle only shows it to the room's host.
        b.actionBtn.setOnClickListener { if (open == null) toggleMatch() else manageRoom() }

        b.wallList.layoutManager = LinearLayoutManager(this)
        b.wallList.adapter = WallAdapter(posts, this)
        b.wallPostBtn.setOnClickListener { postWall() }

        b.ttList.layoutManager = LinearLayoutManager(this)
        // Mute runs at once, while delete waits for confirmation; both reload the course list on
        // success.
        b.ttList.adapter = CourseAdapter(courses, { c -> io({ ImApi.muteCourse(token, c.id) }) { loadCourses() } },
            { c -> confirm("删除课程「${c.title}」？") { io({ ImApi.deleteCourse(token, c.id) }) { loadCourses() } } })
        b.ttAddBtn.setOnClickListener { addCourse() }
        b.ttClearBtn.setOnClickListener { confirm("清空全部课程？") { io({ ImApi.clearCourses(token) }) { loadCourses() } } }

        b.rdpAuthBtn.setOnClickListener { rdpLogin() }
        b.rdpLogout.setOnClickListener { rdpLogout() }

        show("chat")
        listen()
        ContextCompat.startForegroundService(this, Intent(this, NotifyService::class.java).setAction(NotifyService.ACTION_START))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        UpdateManager.checkAndPrompt(this)
    }

    override fun onDestroy() { stop.set(true); super.onDestroy() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes the drawer, then an open conversation, and only then leaves the
        // activity.
        when {
            b.drawerPanel.visibility == View.VISIBLE -> drawer(false)
            open != null -> closeConv()
            else -> super.onBackPressed()
        }
    }

    // ── 通用 ──

    /** 在工作线程里调用服务器，结果回到主线程；失败时交给 fail，缺省弹出原因。 */
    private fun <T> io(work: () -> T, fail: ((Throwable) -> Unit)? = null, done: (T) -> Unit) {
        thread {
            // runCatching catches every Throwable from work, so a failed call ends in fold instead
            // of escaping the worker thread.
            val r = runCatching(work)
            runOnUiThread {
                // A result that arrives after the activity is destroyed is dropped, so neither
                // done nor fail touches released views.
                if (isDestroyed) return@runOnUiThread
                r.fold(done) { e -> if (fail != null) fail(e) else toast(e.message ?: "网络错误") }
            }
        }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private fun confirm(msg: String, ok: () -> Unit) {
        AlertDialog.Builder(this).setMessage(msg)
            .setPositiveButton("确定") { _, _ -> ok() }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 单行输入框对话框；空文字不回调。 */
    private fun input(title: String, hint: String, text: String, ok: (String) -> Unit) {
        val edit = EditText(this).apply { this.hint = hint; setText(text) }
        AlertDialog.Builder(this).setTitle(title).setView(edit)
            .setPositiveButton("确定") { _, _ -> edit.text.toString().trim().takeIf { it.isNotEmpty() }?.let(ok) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun drawer(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        b.scrim.visibility = v
        b.drawerPanel.visibility = v
    }

    private fun show(p: String) {
        place = p
        mapOf("chat" to b.chatPanel, "wall" to b.wallPanel, "tt" to b.ttPanel, "rdp" to b.rdpPanel)
            .forEach { (k, v) -> v.visibility = if (k == p) View.VISIBLE else View.GONE }
        when (p) {
            "chat" -> closeConv()
            "wall" -> loadWall()
            "tt" -> loadCourses()
        }
        updateTitle()
    }

    /** titleText / subText / actionBtn 跟随当前页面。 */
    private fun updateTitle() {
        val c = open
        val (title, sub) = when (place) {
            "wall" -> getString(R.string.tab_wall) to "${posts.size} 条帖子"
            "tt" -> "课表" to "${courses.size} 门课程"
            "rdp" -> "远程桌面" to (if (rdpSession.isEmpty()) "未连接" else b.rdpStatus.text.toString())
            else -> when {
                // With no conversation open, the subtitle shows the matching status or the online
                // count. A room shows its host and members once loadRoom has filled room, and an
                // empty line before that.
                c == null -> getString(R.string.tab_chat) to
                    (if (matching) getString(R.string.match_waiting) else "在线同学 $online 人")
                c.type == "room" -> c.title to (room?.let { r ->
                    "房主 ${r.hostName} · 成员 ${r.members.joinToString("、") { it.name }}"
                } ?: "")
                else -> c.title to c.sub
            }
        }
        b.titleText.text = title
        b.subText.text = sub
        // The action button appears only on the chat page: for matching when nothing is open, or
        // for a room whose host is this user. A private chat hides it because room stays null.
        b.actionBtn.visibility = if (place == "chat" && (c == null || room?.iAmHost == true)) View.VISIBLE else View.GONE
        b.actionBtn.text = if (c != null) "管理" else getString(if (matching) R.string.match_cancel else R.string.match_start)
    }

    /** 页面在前台时的事件监听，断线 3 s 后重连，与 NotifyService 的循环相同。 */
    private fun listen() = thread {
        while (!stop.get()) {
            // A true result from SseReader.listen, or a set stop flag, ends the loop. Any other
            // outcome waits 3 s and calls it again, reading the token afresh.
            val ok = SseReader.listen(token, { f ->
                val o = JSONObject(f.data)
                // The frame data was parsed on the listener thread; only the handling is posted to
                // the main thread, and it is skipped once the activity is destroyed.
                runOnUiThread { if (!isDestroyed) onEvent(f.event, o) }
            }, stop)
            if (stop.get() || ok) break
            Thread.sleep(3000L)
        }
    }

    private fun onEvent(event: String, o: JSONObject) {
        when (event) {
            "message", "room" -> {
                val from = o.optJSONObject("from")?.optString("name").orEmpty()
                // Builds the same key that refreshConvs gives the conversation. A private message
                // from 李四 maps to p2p:李四, and one this user sent to 李四 also maps to p2p:李四 through
                // to, so both directions reach one conversation.
                val key = when (o.optString("kind")) {
                    "group" -> "group"
                    "room" -> "room:" + o.optString("roomId")
                    else -> "p2p:" + if (from == me) o.optString("to") else from
                }
                // The open conversation reloads its messages, which also clears its unread count
                // on the server. Any other conversation only gets its list row refreshed.
                if (open?.key == key) loadMsgs() else refreshConvs()
            }
            "matched" -> {
                // matched ends waiting and opens a private chat with the peer, switching to the
                // chat page first so that the conversation shows in the chat panel.
                matching = false
                val peer = Profile.fromJson(o.optJSONObject("peer"))
                show("chat")
                openConv(Conv("p2p:${peer.name}", "p2p", peer.name, "随机匹配", "", 0, 0, peer.name, null))
            }
            // 被邀请进房间或被移出房间
            "rooms" -> if (open?.key == "room:" + o.optString("roomId")) closeConv() else refreshConvs()
            "wall-reply" -> if (place == "wall") loadWall()
        }
    }

    // ── 会话与聊天 ──

    private fun refreshConvs() = io({ ImApi.convs(token) }) { o ->
        val list = ArrayList<Conv>()
        // A missing group object still yields the group row, with empty text and zero time and
        // count.
        val g = o.optJSONObject("group") ?: JSONObject()
        list.add(Conv("group", "group", getString(R.string.global_group), "全校同学都在这里",
            g.optString("lastText"), g.optLong("ts"), g.optInt("unread"), null, null))
        val peers = o.optJSONArray("peers").objects()
        online = peers.count { it.optBoolean("online") }
        peers.mapTo(list) { p ->
            val name = p.optString("name")
            Conv("p2p:$name", "p2p", name, if (p.optBoolean("online")) "在线" else "离线",
                p.optString("lastText"), p.optLong("ts"), p.optInt("unread"), name, null)
        }
        o.optJSONArray("rooms").objects().mapTo(list) { r ->
            Conv("room:${r.optString("id")}", "room", r.optString("name"), getString(R.string.empty_room),
                r.optString("lastText"), r.optLong("ts"), r.optInt("unread"), null, r.optString("id"))
        }
        // Sorts all rows, the group included, by last-message time, newest first. The sort is
        // stable, so rows with equal ts keep the order group, peers, rooms.
        list.sortByDescending { it.ts }
        // The placeholder is appended after sorting so it stays last, and openConv ignores its
        // empty type.
        if (online == 0) list.add(Conv("empty", "empty", getString(R.string.empty_online), "", "", 0, 0, null, null))
        convs.clear()
        convs.addAll(list)
        b.convList.adapter?.notifyDataSetChanged()
        updateTitle()
    }

    private fun openConv(c: Conv) {
        if (c.type == "empty") return
        open = c
        room = null
        // Clears the badge on the local object immediately; the server-side count is cleared by
        // the messages call in loadMsgs.
        c.unread = 0
        // The previous conversation's messages are cleared before loading, so they never show
        // under the new title.
        msgs.clear()
        b.msgList.adapter?.notifyDataSetChanged()
        b.convList.visibility = View.GONE
        b.msgList.visibility = View.VISIBLE
        b.inputBar.visibility = View.VISIBLE
        loadMsgs()
        if (c.type == "room") loadRoom()
        updateTitle()
    }

    private fun closeConv() {
        open = null
        room = null
        b.convList.visibility = View.VISIBLE
        b.msgList.visibility = View.GONE
        b.inputBar.visibility = View.GONE
        refreshConvs()
        updateTitle()
    }

    /** 读取打开会话的消息；服务器同时清零它的未读数。 */
    private fun loadMsgs() {
        val c = open ?: return
        // If another conversation was opened while the request ran, the reply belongs to the old
        // one and is discarded.
        io({ ImApi.messages(token, c.key) }) { list ->
            if (open != c) return@io
            msgs.clear()
            list.mapTo(msgs) { Msg(it.optJSONObject("from")?.optString("name").orEmpty(), it.optString("text"), it.optLong("ts")) }
            b.msgList.adapter?.notifyDataSetChanged()
            if (msgs.isNotEmpty()) b.msgList.scrollToPosition(msgs.size - 1)
        }
    }

    private fun send() {
        val c = open ?: return
        val text = b.inputText.text.toString().trim()
        if (text.isEmpty()) return
        // The input box is emptied before the request, and after a successful send the list is
        // reloaded from the server rather than appended locally.
        b.inputText.setText("")
        io({ ImApi.send(token, c.key, text) }) { loadMsgs() }
    }

    private fun toggleMatch() {
        val start = !matching
        // 先改状态：对方已在等待时，matched 事件可能先于本次请求的回复到达；请求完成前按钮不可再点
        matching = start
        b.actionBtn.isEnabled = false
        updateTitle()
        io({ if (start) ImApi.match(token) else ImApi.cancelMatch(token) }, { e ->
            matching = false
            b.actionBtn.isEnabled = true
            updateTitle()
            toast(e.message ?: "网络错误")
        }) { b.actionBtn.isEnabled = true }
    }

    // ── 房间 ──

    private fun loadRoom() {
        val c = open ?: return
        // As in loadMsgs, the room info is applied only if the same conversation is still open.
        io({ ImApi.roomInfo(token, me, c.roomId.orEmpty()) }) { if (open == c) { room = it; updateTitle() } }
    }

    private fun newRoom() = input(getString(R.string.new_room), "房间名称", "") { name ->
        io({ ImApi.createRoom(token, me, name) }) { r ->
            show("chat")
            // Opens the new room directly with its server id, so its key matches the one
            // refreshConvs builds later.
            openConv(Conv("room:${r.id}", "room", r.name, getString(R.string.empty_room), "", 0, 0, null, r.id))
        }
    }

    /** 房主管理房间：邀请同学或移出成员。 */
    private fun manageRoom() {
        val r = room ?: return
        // Invite and kick both answer with the updated room. That reply replaces room, so the
        // subtitle shows the new member list.
        val onRoom: (RoomInfo) -> Unit = { room = it; updateTitle() }
        AlertDialog.Builder(this).setItems(arrayOf(getString(R.string.invite), getString(R.string.kick))) { _, which ->
            if (which == 0) {
                input(getString(R.string.invite), "同学姓名", "") { name -> io({ ImApi.invite(token, me, r.id, name) }, done = onRoom) }
            } else {
                // The host is left out of the kick choices, and the picked index refers to this
                // filtered array.
                val names = r.members.map { it.name }.filter { it != r.hostName }.toTypedArray()
                AlertDialog.Builder(this).setTitle(R.string.kick).setItems(names) { _, i ->
                    io({ ImApi.kick(token, me, r.id, names[i]) }, done = onRoom)
                }.show()
            }
        }.show()
    }

    // ── 校园墙 ──

    private fun loadWall() = io({ ImApi.wall(token) }) { list ->
        val anon = getString(R.string.anonymous)
        posts.clear()
        // Shows the newest posts first. Anonymous posts and replies get the localized anonymous
        // label as their name before display, so the adapter never sees the stored name.
        list.sortedByDescending { it.ts }.mapTo(posts) { p ->
            p.copy(name = if (p.anonymous) anon else p.name,
                replies = p.replies.map { if (it.anonymous) it.copy(name = anon) else it })
        }
        b.wallList.adapter?.notifyDataSetChanged()
        updateTitle()
    }

    private fun postWall() {
        val text = b.wallInput.text.toString().trim()
        if (text.isEmpty()) return
        io({ ImApi.wallPost(token, text, b.anonCheck.isChecked) }) {
            b.wallInput.setText("")
            // The text and the anonymous flag are reset only after the post succeeds, so a failed
            // post keeps the draft.
            b.anonCheck.isChecked = false
            loadWall()
        }
    }

    override fun onLike(post: WallPost) = io({ ImApi.wallLike(token, post.id) }) { loadWall() }

    override fun onReply(post: WallPost) = input(getString(R.string.wall_reply), getString(R.string.reply_hint), "") { t ->
        io({ ImApi.wallReply(token, post.id, t) }) { loadWall() }
    }

    override fun onEdit(post: WallPost) = input("编辑帖子", "", post.text) { t ->
        io({ ImApi.wallEdit(token, post.id, t) }) { loadWall() }
    }

    override fun onDelete(post: WallPost) = confirm("删除这条帖子？") {
        io({ ImApi.wallDelete(token, post.id) }) { loadWall() }
    }

    // ── 课表 ──

    private fun loadCourses() = io({ ImApi.courses(token) }) { list ->
        courses.clear()
        courses.addAll(list)
        b.ttList.adapter?.notifyDataSetChanged()
        updateTitle()
    }

    private fun addCourse() {
        val fields = listOf("title" to "课程名", "day" to "星期几（1-7）", "start" to "开始时间，如 8:00",
            "end" to "结束时间，如 9:40", "place" to "地点", "teacher" to "老师", "period" to "节次，如 1-2 节")
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        val edits = fields.map { (key, hint) -> EditText(this).apply { tag = key; this.hint = hint; box.addView(this) } }
        AlertDialog.Builder(this).setTitle("添加课程").setView(box)
            .setPositiveButton("添加") { _, _ ->
                val o = JSONObject()
                // Every field is sent as trimmed text under its tag key. Then day alone is
                // converted: "3" becomes 3, and a non-number such as 周三 becomes 0.
                edits.forEach { o.put(it.tag as String, it.text.toString().trim()) }
                // An empty title shows a toast and sends nothing; the dialog still closes.
                if (o.getString("title").isEmpty()) { toast("课程名不能为空"); return@setPositiveButton }
                o.put("day", o.getString("day").toIntOrNull() ?: 0)
                io({ ImApi.addCourse(token, o) }) { loadCourses() }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── 远程桌面 ──

    private fun rdpLogin() {
        val user = b.rdpUser.text.toString().trim()
        val pwd = b.rdpPwd.text.toString()
        val err: (String) -> Unit = { b.rdpErr.text = it; b.rdpErr.visibility = View.VISIBLE }
        if (user.isEmpty() || pwd.isEmpty()) { err("请填写用户名和密码"); return }
        b.rdpErr.visibility = View.GONE
        // Login and the first screenshot run in one worker call. The desktop view therefore only
        // appears once both succeed, and either failure shows in rdpErr.
        io({
            val o = ImApi.rdpLogin(token, user, pwd)
            // getString throws JSONException when session is missing, and runCatching in io turns
            // that into the error path.
            o to ImApi.rdpScreen(token, o.getString("session"))
        }, { e -> err(e.message ?: "连接失败") }) { (o, png) ->
            rdpSession = o.getString("session")
            b.rdpStatus.text = o.optString("status")
            b.rdpImage.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.size))
            b.rdpAuthView.visibility = View.GONE
            b.rdpDesktop.visibility = View.VISIBLE
            updateTitle()
        }
    }

    private fun rdpLogout() {
        // Local state and views are reset first, so the screen switches back at once. The server
        // logout runs afterwards and its outcome is ignored.
        val s = rdpSession
        rdpSession = ""
        b.rdpImage.setImageDrawable(null)
        b.rdpDesktop.visibility = View.GONE
        b.rdpAuthView.visibility = View.VISIBLE
        updateTitle()
        thread { runCatching { ImApi.rdpLogout(token, s) } }
    }

    // ── 退出登录 ──

    private fun logout() {
        // Setting stop first ends the listen loop, so it does not reconnect after the token is
        // cleared.
        stop.set(true)
        Store.clear(this)
        startService(Intent(this, NotifyService::class.java).setAction(NotifyService.ACTION_STOP))
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
