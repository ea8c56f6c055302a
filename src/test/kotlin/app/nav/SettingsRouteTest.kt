/*
 * Runs the settings route on the AccountRouteTest host. It checks that each option lands in local
 * storage or reaches the server: dark mode, font scale, sounds, cache clearing, legal pages,
 * update check, phone binding, logout and account closing. Logout and closing both end on the
 * splash route with a fresh guest account.
 */
package app.nav

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsRouteTest : AccountRouteTest() {
    /**
     * Clicks the single node with that text; none or several matches fail the test.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun darkModeSwitchesTheTheme() {
        open("settings")
        assertFalse(dark)
        tap("深色外观")
        waitFor { dark }
        // The switch is stored in the session as well as applied to the current theme.
        assertTrue(session.isDark)
    }

    @Test
    fun fontScaleSoundsAndCacheAreKeptLocally() {
        open("settings")
        tap("大")
        // Large maps to a stored scale of exactly 1.15.
        waitFor { container.storage.fontScale == 1.15f }
        tap("点击音效")
        tap("奖励音效")
        // One tap on each switch turns it off, so both sounds started on.
        waitFor { !container.storage.clickSound && !container.storage.rewardSound }
        tap("清除缓存")
        expectMessage("本地缓存已清除，金豆与账号不受影响")
    }

    @Test
    fun legalDocumentOpensAndUpdateIsChecked() {
        open("settings")
        waitForText("用户协议")
        tap("用户协议")
        waitForText("欢迎使用本应用")
        compose.onNodeWithContentDescription("返回").performClick()
        tap("关于与版本")
        expectMessage("当前已是最新版本")

        // Once the server announces version 99 as a forced update, the same tap sets a prompt in
        // the dialog controller instead of showing the message.
        server.forceUpdate(versionCode = 99)
        tap("关于与版本")
        waitFor { container.dialogController.prompt.value != null }
    }

    @Test
    fun bindingAPhoneFromSettingsShowsItOnReturn() {
        open("settings")
        waitForText("用户协议")
        tap("手机号")
        waitFor { route == "bindPhone" }
        bindPhone("13800005555")
        compose.runOnUiThread { nav.popBackStack() }
        waitForText("13800005555")
        waitForText("退出登录")
    }

    @Test
    fun logoutLeavesANewGuest() {
        // Only the user id after binding is kept, for comparison after logout.
        val user = bindPhone("13800003333").let { container.storage.userId }
        open("settings")
        waitForText("退出当前账户")
        tap("退出当前账户")
        // Limited to the button inside the dialog, because the settings page also shows a logout
        // label.
        compose.onNode(hasText("退出登录") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor { route == "splash" }
        assertTrue(container.storage.isGuest)
        assertNotEquals(user, container.storage.userId)
        // A new guest id together with a token shows the app signed in again as a guest.
        assertNotNull(container.storage.accessToken)
    }

    @Test
    fun closingTheAccountNeedsTheTypedPhrase() {
        val user = bindPhone("13800004444").let { container.storage.userId }
        open("settings")
        waitForText("注销后无法恢复")
        tap("注销后无法恢复")
        // performTextInput appends. The first half of the phrase alone keeps the confirm button
        // disabled, and adding the second half enables it.
        compose.onNode(hasSetTextAction()).performTextInput("注销")
        compose.onNode(hasText("确认注销账号") and hasClickAction()).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("账号")
        tap("确认注销账号")
        waitFor { route == "splash" }
        assertTrue(container.storage.isGuest)
        assertNotEquals(user, container.storage.userId)
        // The new guest carries no phone number.
        assertEquals(null, container.storage.phone)
    }
}
