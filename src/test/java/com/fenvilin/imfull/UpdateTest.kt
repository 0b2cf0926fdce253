/*
 * Checks the in-app update flow against a stub that advertises a newer version and serves a
 * temporary APK file. signers sets the installed app's signature and the one the package manager
 * reports for the downloaded archive. accept logs in, opens the main screen, waits for the update
 * dialog and confirms it, and installer scans started activities for an install intent. A matching
 * signer must lead to an installer on a FileProvider URI with the same bytes, a different signer
 * to a failure toast, and an equal version to no dialog.
 */
package com.fenvilin.imfull

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Update check against the app's versionName 1.9.0, download, signer check, installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * 4096 bytes cycling through 0 to 255, so any truncated or reordered download fails the byte
     * comparison.
     */
    private val served = File.createTempFile("new", ".apk").apply { writeBytes(ByteArray(4096) { it.toByte() }); deleteOnExit() }
    /**
     * As plain strings "1.10.0" sorts before "1.9.0", so the dialog expected here requires a
     * numeric comparison of the parts.
     */
    @get:Rule val server = StubServer("--latest", "1.10.0", "--notes", "修复若干问题", "--apk", served.path)

    /**
     * The path the app downloads to; its name and folder appear in the content URI asserted below.
     */
    private val apk get() = File(File(ctx.filesDir, "update"), "hdu-im.apk")

    private fun signers(archive: String) {
        val pm = shadowOf(ctx.packageManager)
        pm.getInternalMutablePackageInfo(ctx.packageName).signatures = arrayOf(Signature("0a0b"))
        // Registered before the download happens, for the same path the app will inspect.
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = ctx.packageName; signatures = arrayOf(Signature(archive)) })
    }

    private fun installer() =
        generateSequence { shadowOf(ctx).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_INSTALL_PACKAGE }

    private fun accept() {
        storeLogin("张三", "1")
        startMain()
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val text = texts(dialog().window!!.decorView)
        assertTrue(text.toString(), text.contains("发现新版本 1.10.0") && text.contains("修复若干问题"))
        // With no values, answer just presses the positive button.
        answer()
    }

    @Test fun newerVersionDownloadsAndInstalls() {
        signers("0a0b")
        accept()
        var intent: Intent? = null
        // Assigns inside the predicate so the intent that ended the wait is kept.
        waitUntil("installer") { intent = installer(); intent != null }
        assertEquals("content://com.fenvilin.imfull.fileprovider/update/hdu-im.apk", intent!!.data.toString())
        assertTrue(intent!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(served.readBytes(), apk.readBytes())
    }

    @Test fun otherSignerGivesToastAndNoInstaller() {
        signers("0c0d")
        accept()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "更新包下载失败，请稍后重试" }
        assertNull(installer())
    }

    @Test fun sameVersionShowsNoDialog() {
        // before() sets ImApi.server last, so this stub replaces the rule's stub for the rest of
        // the test; after() stops only this one.
        val same = StubServer("--latest", "1.9.0")
        same.before()
        try {
            storeLogin("张三", "1")
            startMain()
            val end = System.currentTimeMillis() + 1500
            // Keeps the looper running for 1.5 s so the check has time to finish; no dialog by
            // then counts as no update offered.
            waitUntil("a moment") { System.currentTimeMillis() > end }
            assertNull(ShadowDialog.getLatestDialog())
        } finally { same.after() }
    }
}
