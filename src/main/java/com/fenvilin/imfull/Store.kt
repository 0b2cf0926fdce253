/*
 * Keeps the login token, the sid and the user's own name in one private SharedPreferences file.
 * Getters return an empty string when a key is absent, and NotifyService stops listening on an
 * empty token.
 */
package com.fenvilin.imfull

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地持久化（SharedPreferences）
 * 登录态（token、sid）与本人名字在这里读写。
 */
object Store {
    private const val SP = "im_full"
    private const val K_TOKEN = "token"
    private const val K_ME    = "me"
    private const val K_SID   = "sid"

    private fun sp(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(SP, Context.MODE_PRIVATE)

    /**
     * apply writes to disk asynchronously, but the getters see the new values at once.
     */
    fun save(ctx: Context, token: String, sid: String, name: String) {
        sp(ctx).edit()
            .putString(K_TOKEN, token)
            .putString(K_SID, sid)
            .putString(K_ME, name)
            .apply()
    }

    fun token(ctx: Context): String = sp(ctx).getString(K_TOKEN, "").orEmpty()
    fun me(ctx: Context): String    = sp(ctx).getString(K_ME,    "").orEmpty()
    fun sid(ctx: Context): String   = sp(ctx).getString(K_SID,   "").orEmpty()

    fun clear(ctx: Context) {
        sp(ctx).edit().remove(K_TOKEN).remove(K_ME).remove(K_SID).apply()
    }
}
