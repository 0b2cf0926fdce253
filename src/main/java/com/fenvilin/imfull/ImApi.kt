/*
 * Wraps each server endpoint under server/im/ in one blocking function that callers must run off
 * the main thread. open builds the connection, adds the token as a query parameter and POSTs a
 * JSON body when there is one. bytes checks the status and returns the raw body, or throws
 * IOException with the server's error text. call parses that body as a JSON object, and the public
 * functions turn it into RoomInfo, WallPost, Course and similar models. checkUpdate and
 * downloadApk catch every exception and report failure as null or false instead.
 */
package com.fenvilin.imfull

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * 服务器接口：每个调用一个函数，都是同步阻塞的，须在工作线程里调用。
 * 出错时抛出 IOException，message 为服务器给出的原因。
 */
object ImApi {
    /** 服务器地址，SseReader 也用它；系统属性 im.server 可把它指向本机的替身服务器。 */
    @Volatile var server: String = System.getProperty("im.server") ?: "https://im-server.example"

    /**
     * Result of checkUpdate: whether the server reports a newer version, plus its version string
     * and release notes. Each falls back to false or empty when the field is missing.
     */
    class VersionInfo(val hasUpdate: Boolean, val latest: String, val notes: String)

    /**
     * Builds the connection without reading it. When body is non-null, writing it here already
     * sends the request, so the method, doOutput and content type must be set before outputStream
     * is touched.
     */
    private fun open(path: String, token: String, body: JSONObject?): HttpURLConnection {
        /**
         * An empty token adds no query string, which is how login, version and apk are called. Any
         * other token is URL-encoded, so a token containing & or = does not split the query.
         */
        val q = if (token.isEmpty()) "" else "?token=" + URLEncoder.encode(token, "UTF-8")
        return (URL("$server/im/$path$q").openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 15_000
            if (body != null) {
                // 有请求体的调用一律 POST JSON
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                outputStream.use { it.write(body.toString().toByteArray(StandardCharsets.UTF_8)) }
            }
        }
    }

    /** 返回响应体字节；非 2xx 时抛出带服务器原因的 IOException。 */
    private fun bytes(path: String, token: String = "", body: JSONObject? = null): ByteArray {
        val conn = open(path, token, body)
        try {
            // Any status outside 200–299 fails. A 403 whose error body is {"error":"x"} gives the
            // message x, while a body that is not JSON or lacks error gives "HTTP 403".
            if (conn.responseCode / 100 != 2) {
                val err = conn.errorStream?.readBytes()?.toString(StandardCharsets.UTF_8).orEmpty()
                throw IOException(runCatching { JSONObject(err).getString("error") }.getOrDefault("HTTP ${conn.responseCode}"))
            }
            return conn.inputStream.use { it.readBytes() }
        } finally {
            // Runs on both paths, so the connection is released even when the status check throws.
            conn.disconnect()
        }
    }

    /**
     * A response that is not a JSON object makes the JSONObject constructor throw JSONException,
     * which is a runtime exception rather than IOException.
     */
    private fun call(path: String, token: String = "", body: JSONObject? = null): JSONObject =
        JSONObject(bytes(path, token, body).toString(StandardCharsets.UTF_8))

    /**
     * Treats a missing array as empty, so absent lists such as members or replies become an empty
     * list. An element that is not an object makes getJSONObject throw.
     */
    fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    // ── 登录 ──
    fun login(name: String, sid: String): JSONObject =
        call("login", body = JSONObject().put("name", name).put("sid", sid))

    // ── 会话与消息 ──
    fun convs(token: String): JSONObject = call("convs", token)

    fun messages(token: String, conv: String): List<JSONObject> =
        call("messages", token, JSONObject().put("conv", conv)).optJSONArray("messages").objects()

    fun send(token: String, conv: String, text: String) {
        call("send", token, JSONObject().put("conv", conv).put("text", text))
    }

    fun match(token: String) { call("match", token, JSONObject()) }
    fun cancelMatch(token: String) { call("match/cancel", token, JSONObject()) }

    // ── 房间 ──
    private fun room(o: JSONObject, me: String): RoomInfo {
        // iAmHost is derived here on the client by comparing the host name with me, so it depends
        // on the me the caller passes.
        val host = o.optString("host")
        return RoomInfo(o.optString("id"), o.optString("name"), host, o.optBoolean("aiIn"), host == me,
            o.optJSONArray("members").objects().map { Profile.fromJson(it) })
    }

    fun createRoom(token: String, me: String, name: String): RoomInfo =
        room(call("room/create", token, JSONObject().put("name", name)), me)

    fun roomInfo(token: String, me: String, roomId: String): RoomInfo =
        room(call("room/info", token, JSONObject().put("roomId", roomId)), me)

    fun invite(token: String, me: String, roomId: String, name: String): RoomInfo =
        room(call("room/invite", token, JSONObject().put("roomId", roomId).put("name", name)), me)

    fun kick(token: String, me: String, roomId: String, name: String): RoomInfo =
        room(call("room/kick", token, JSONObject().put("roomId", roomId).put("name", name)), me)

    // ── 校园墙 ──
    private fun post(o: JSONObject): WallPost = WallPost(
        o.optString("id"), o.optString("name"), o.optBoolean("anonymous"), o.optString("text"),
        o.optLong("ts"), o.optInt("likes"), o.optBoolean("liked"),
        o.optJSONArray("replies").objects().map {
            WallReply(it.optString("id"), it.optString("name"), it.optBoolean("anonymous"), it.optString("text"), it.optLong("ts"))
        },
        o.optBoolean("admin")
    )

    fun wall(token: String): List<WallPost> = call("wall", token).optJSONArray("posts").objects().map { post(it) }

    fun wallPost(token: String, text: String, anonymous: Boolean) {
        call("wall/post", token, JSONObject().put("text", text).put("anonymous", anonymous))
    }

    fun wallLike(token: String, id: String) { call("wall/like", token, JSONObject().put("id", id)) }

    fun wallReply(token: String, id: String, text: String) {
        call("wall/reply", token, JSONObject().put("id", id).put("text", text))
    }

    fun wallEdit(token: String, id: String, text: String) {
        call("wall/edit", token, JSONObject().put("id", id).put("text", text))
    }

    fun wallDelete(token: String, id: String) { call("wall/delete", token, JSONObject().put("id", id)) }

    // ── 课表 ──
    fun courses(token: String): List<Course> = call("tt", token).optJSONArray("courses").objects().map { Course.fromJson(it) }

    fun addCourse(token: String, course: JSONObject) { call("tt/add", token, course) }
    fun muteCourse(token: String, id: String) { call("tt/mute", token, JSONObject().put("id", id)) }
    fun deleteCourse(token: String, id: String) { call("tt/delete", token, JSONObject().put("id", id)) }
    fun clearCourses(token: String) { call("tt/clear", token, JSONObject()) }

    // ── 远程桌面 ──
    fun rdpLogin(token: String, user: String, pwd: String): JSONObject =
        call("rdp/login", token, JSONObject().put("user", user).put("pwd", pwd))

    /** 远程画面的 PNG 字节。 */
    fun rdpScreen(token: String, session: String): ByteArray =
        bytes("rdp/screen", token, JSONObject().put("session", session))

    fun rdpLogout(token: String, session: String) { call("rdp/logout", token, JSONObject().put("session", session)) }

    // ── 更新 ──
    /** 失败时返回 null。 */
    fun checkUpdate(version: String): VersionInfo? = try {
        // Posted without a token. Any failure, including a network error or a malformed reply, is
        // caught below and gives null.
        val o = call("version", body = JSONObject().put("version", version))
        VersionInfo(o.optBoolean("hasUpdate"), o.optString("latest"), o.optString("notes"))
    } catch (e: Exception) { null }

    /** 下载到 file（目录不存在时创建），完整下载才返回 true。 */
    fun downloadApk(file: File): Boolean = try {
        file.parentFile?.mkdirs()
        // Fetched with GET and no token, because the body is null and the token is empty.
        val conn = open("apk", "", null)
        try {
            if (conn.responseCode != 200) false else {
                // Data goes to a .part file beside the target, and the target path is only
                // replaced by the rename after the length check passes.
                val tmp = File(file.path + ".part")
                val n = conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                // contentLengthLong is -1 when the server sends no length, and then any byte count
                // is accepted. A declared 5000 bytes with only 4990 copied yields false.
                val len = conn.contentLengthLong
                // 长度不符视为下载不完整
                (len < 0 || n == len) && tmp.renameTo(file)
            }
        } finally { conn.disconnect() }
    } catch (e: Exception) { false }
}
