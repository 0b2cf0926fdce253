/*
 * Login screen. A stored token skips straight to MainActivity. Otherwise the name and student id
 * are checked locally, sent to ImApi.login on a background thread, and on success the returned
 * token is saved through Store before MainActivity replaces this activity.
 */
package com.fenvilin.imfull

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvilin.imfull.databinding.ActivityLoginBinding
import kotlin.concurrent.thread

/** 登录页：姓名 + 学号 → 服务器 → 保存登录态 → 主页。已登录时直接进主页。 */
class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating, so b stays uninitialised on this path.
        if (Store.token(this).isNotEmpty()) { openMain(); return }
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.loginBtn.setOnClickListener { login() }
    }

    private fun login() {
        val name = b.nameInput.text.toString().trim()
        val sid = b.sidInput.text.toString().trim()
        if (name.isEmpty() || sid.isEmpty()) { showError("请填写姓名和学号"); return }
        b.errorText.visibility = View.GONE
        b.loginBtn.isEnabled = false
        thread {
            val r = runCatching { ImApi.login(name, sid) }
            runOnUiThread {
                b.loginBtn.isEnabled = true
                r.onSuccess {
                    // The server's sid and name are used when present; the typed values are only
                    // fallbacks.
                    Store.save(this, it.getString("token"), it.optString("sid", sid), it.optString("name", name))
                    openMain()
                }.onFailure { showError("登录失败：${it.message}") }
            }
        }
    }

    private fun showError(msg: String) {
        b.errorText.text = msg
        b.errorText.visibility = View.VISIBLE
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
