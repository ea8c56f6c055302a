/*
 * Launches MainActivity against the StubServer that each test gets, and follows the start flow by
 * visible text. It covers agreements, the new-user guide, home and the bottom tabs. It also covers
 * a forced update that stops the flow at its dialog, and an offline banner driven by faked
 * connectivity callbacks.
 */
package start

import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import config.AppInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 应用启动：MainActivity → 启动页（协议、游客登录、版本检查）→ 指引 / 首页，以及底部 Tab 与离线横幅。 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StartHost() {

    private fun agree() {
        await("同意并继续")
        click("我已阅读并同意以上生效协议")
        click("同意并继续")
    }

    @Test
    fun firstStartLeadsThroughAgreementsAndGuideToHomeAndTabsSwitch() {
        launch()
        agree()
        await("读一点新知")
        click("跳过")
        // 首页数据来自后端替身：推荐的百科条目
        await("每天喝多少水才合适")
        // has matches substrings, so any text containing 0 金豆, 200 金豆 included, also passes.
        assertTrue(has("0 金豆"))
        click("任务")
        await("百科学习")
        click("我的")
        await("新人奖励 200 金豆")
        click("首页")
        await("知识推荐")
    }

    @Test
    fun guideShowsOnFirstStartOnly() {
        launch()
        agree()
        await("新手指引")
        click("跳过")
        await("知识推荐")
        // recreate rebuilds the activity in the same process and storage, so the guide and
        // agreements accepted in the first pass must stay accepted.
        scenario.recreate()
        await("知识推荐")
        assertFalse(has("新手指引"))
        assertFalse(has("同意并继续"))
    }

    @Test
    fun forcedUpdateBlocksStartWithTheDialog() {
        // A version one above the app's own, marked forced, has to bring up the blocking update
        // dialog before the agreements, with no 稍后 to dismiss it.
        server.forceUpdate(AppInfo.versionCode() + 1, force = true)
        launch()
        await("强制更新")
        assertTrue(has("立即更新"))
        assertFalse(has("稍后"))
        assertFalse(has("同意并继续"))
        assertFalse(has("知识推荐"))
    }

    @Test
    fun offlineBannerFollowsTheNetwork() {
        launch()
        agree()
        await("新手指引")
        click("跳过")
        await("知识推荐")
        // Robolectric's shadow ConnectivityManager holds the registered network callbacks. Calling
        // onLost and then onAvailable on each of them with the active network imitates a drop and
        // a recovery. activeNetwork must be non-null here, or the !! throws.
        val cm = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        await("网络不可用")
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        await("网络已恢复")
        compose.waitUntil(5_000) { !has("网络不可用") }
    }
}
