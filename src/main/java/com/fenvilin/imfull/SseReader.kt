/*
 * Opens one long-lived GET to the server's events endpoint with the token in the query and reads
 * the response line by line, buffering lines until a blank line closes a frame. parseFrame turns
 * each closed frame into a Frame, which goes to onFrame on the same thread. The boolean result
 * tells the caller whether to reconnect.
 */
package com.fenvilin.imfull

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 最小 SSE 解析器：
 *   event: 行给出事件名（缺省 message）
 *   data:  行给出数据，空行结束一帧
 */
object SseReader {
    class Frame(val event: String, val data: String)

    /**
     * 同步阻塞式监听，应该放在独立线程运行。
     * 返回 false 表示连接失败或出错需重连 / true 表示 stop 被置位或服务端关闭了流。
     */
    @Throws(IOException::class)
    fun listen(
        token: String,
        onFrame: (Frame) -> Unit,
        stop: AtomicBoolean
    ): Boolean {
        val conn = (URL("${ImApi.server}/im/events?token=$token").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 10_000
            readTimeout    = 0            // 长连接
            setRequestProperty("Accept", "text/event-stream")
        }
        return try {
            conn.connect()
            // A non-200 status counts as a failure, and finally still disconnects.
            if (conn.responseCode != 200) return false
            val reader = conn.inputStream.bufferedReader(StandardCharsets.UTF_8)
            val buf = StringBuilder()
            while (!stop.get()) {
                // Null means the server closed the stream, which ends the loop and returns true.
                val line = reader.readLine() ?: break
                buf.append(line).append('\n')
                if (line.isEmpty()) {
                    val raw = buf.toString(); buf.clear()
                    parseFrame(raw)?.let(onFrame)
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace(); false
        } finally {
            conn.disconnect()
        }
    }

    private fun parseFrame(text: String): Frame? {
        var event = "message"
        val data = StringBuilder()
        text.lines().forEach { raw ->
            val line = raw.trimEnd()
            when {
                // A later event line overwrites an earlier one, and id:, retry: or comment lines
                // are ignored. For example, "event: room" followed by "data: {}" gives
                // Frame("room", "{}").
                line.startsWith("event:") -> event = line.removePrefix("event:").trim()
                line.startsWith("data:")  -> {
                    if (data.isNotEmpty()) data.append('\n')
                    data.append(line.removePrefix("data:").trim())
                }
            }
        }
        // A frame with no data line, such as a keep-alive comment, is dropped.
        if (data.isEmpty()) return null
        return Frame(event, data.toString())
    }
}
