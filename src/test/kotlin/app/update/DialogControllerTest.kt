/*
 * Drives the app's dialogController through an update against a backend shared by the class. The
 * server offers a newer versionCode, checkVersion reads it, and showPrompt opens the prompt. Each
 * startDownload then moves prompt.value.phase to a DownloadState. The helpers poll that phase and
 * the started activities, because the download finishes off the test thread. The three steps must
 * run in order: permission first, then install, then hash rejection.
 */
package app.update

import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.core.Result
import app.model.DownloadState
import com.ad.app.AdApp
import config.AppInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SharedServer
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogControllerTest : SharedServer() {
    private val app = ApplicationProvider.getApplicationContext<AdApp>()
    private val updates = app.appContainer().dialogController

    /** Starts the download (retrying while the previous run is still finishing) and waits for its outcome. */
    private fun download(): DownloadState {
        // The phase is recorded first so the loop can tell when a startDownload call has actually
        // taken effect.
        val before = updates.prompt.value!!.phase
        val deadline = System.currentTimeMillis() + 10_000
        // startDownload is repeated every 20 ms until the phase changes or 10 s pass, because a
        // call made while the previous run is still finishing may leave the phase unchanged.
        do {
            updates.startDownload()
            Thread.sleep(20)
        } while (updates.prompt.value!!.phase == before && System.currentTimeMillis() < deadline)
        // After that the helper waits out DOWNLOADING; on timeout it returns whatever phase is
        // current, which may still be DOWNLOADING.
        while (updates.prompt.value!!.phase == DownloadState.DOWNLOADING && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        return updates.prompt.value!!.phase
    }

    private fun nextStarted(): Intent {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // nextStartedActivity removes intents from the queue as it returns them, so each call
            // yields the next started intent.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        error("no activity started")
    }

    @Test
    fun updateDownloadsVerifiesAndOpensInstaller() {
        // versionCode + 1 makes the check report a newer build with a non-null latest.
        server.forceUpdate(AppInfo.versionCode() + 1, force = false)
        val check = runBlocking { app.appContainer().appRepository.checkVersion() }
        val latest = (check as Result.Ok).value.latest!!
        updates.showPrompt(latest, force = false)

        // 未允许安装未知应用：先去系统设置
        assertEquals(DownloadState.PERMISSION, download())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().action)

        // 允许后复用已下载的安装包，交给系统安装器
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Granting install permission lets the same prompt reach INSTALLING on the next download.
        assertEquals(DownloadState.INSTALLING, download())
        val install = nextStarted()
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent's data must be served through the app's FileProvider authority.
        assertEquals("com.talterix.ad.fileprovider", install.data!!.authority)

        // 校验值不符的安装包被丢弃
        updates.showPrompt(latest.copy(versionCode = latest.versionCode + 1, fileHash = "0".repeat(64)), force = false)
        // The prompt carries a higher versionCode and a fileHash that the downloaded package does
        // not match, so the download ends FAILED with the notice below.
        assertEquals(DownloadState.FAILED, download())
        assertEquals("安装包校验不通过，已丢弃，请重试", updates.prompt.value!!.notice)
    }
}
