/*
 * Checks for updates on a background thread and, if the server reports a newer version, shows a
 * dialog on the UI thread that the user must answer with a button. Confirming starts the APK
 * download on another thread. Back on the main thread, it installs only if the download succeeded,
 * the file exists and is non-empty, and its package name and signatures match the running app.
 * Otherwise a toast reports failure.
 */
package com.fenvilin.imfull

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import kotlin.concurrent.thread

/**
 * 后台检查更新。发现新版本时弹窗引导更新；
 * 用户确认后后台下载 APK，完成后拉起系统安装器。
 */
object UpdateManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Falls back to "0.0.0" when the version name is null or the lookup throws, so the check
     * always sends some version string.
     */
    private fun versionName(ctx: Context): String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "0.0.0"
    } catch (e: Exception) { "0.0.0" }

    fun checkAndPrompt(activity: Activity) {
        thread {
            // A null result ends the thread silently, so a failed check never shows a prompt.
            val info = ImApi.checkUpdate(versionName(activity)) ?: return@thread
            if (!info.hasUpdate) return@thread
            activity.runOnUiThread {
                promptUpdate(activity, info)
            }
        }
    }

    private fun promptUpdate(activity: Activity, info: ImApi.VersionInfo) {
        AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${info.latest}")
            .setMessage(info.notes.ifEmpty { "有新版本可用，是否立即更新？" })
            .setPositiveButton("更新") { _, _ -> startDownload(activity) }
            .setNegativeButton("稍后", null)
            .setCancelable(false)
            .show()
    }

    private fun startDownload(activity: Activity) {
        // The application context is used for the later toast and install, which run after the
        // download and may outlive the Activity.
        val ctx = activity.applicationContext
        val apk = File(File(ctx.filesDir, "update"), "hdu-im.apk")
        Toast.makeText(ctx, "正在下载更新包…", Toast.LENGTH_SHORT).show()
        thread {
            val ok = ImApi.downloadApk(apk)
            // Posted to the main looper because toasts and startActivity must run on the UI
            // thread.
            mainHandler.post {
                if (ok && apk.exists() && apk.length() > 0 && isSameSigner(ctx, apk)) installApk(ctx, apk)
                else Toast.makeText(ctx, "更新包下载失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun isSameSigner(ctx: Context, apk: File): Boolean = try {
        val pm = ctx.packageManager
        val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)
        val own = pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        val apkSigs = archive?.signatures?.toSet().orEmpty()
        val ownSigs = own.signatures?.toSet().orEmpty()
        // Fails when the archive cannot be parsed, is a different package, or has no signatures,
        // so two empty sets never count as a match. Any exception also yields false.
        archive != null && archive.packageName == ctx.packageName &&
            apkSigs.isNotEmpty() && apkSigs == ownSigs
    } catch (e: Exception) { false }

    private fun installApk(ctx: Context, apk: File) {
        // The authority is the package name plus ".fileprovider". It must match a declared
        // FileProvider, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", apk)
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI without access to the app's private files.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Required because the activity is started from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
