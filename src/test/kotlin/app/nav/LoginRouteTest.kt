/*
 * UI tests for the bind-phone and login screens against the stub server. A guest binds a phone
 * with the code the server issued, bad phones and wrong codes are refused, SMS login switches to
 * another account and returns to splash, and password login refuses an unknown account. Helpers
 * find input fields by index once they accept text, and buttons by label plus click action.
 */
package app.nav

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LoginRouteTest : AccountRouteTest() {
    private val phone = "13800001111"

    /** 第 [index] 个输入框；资料加载完前输入框不可用，先等它可输入。 */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())
        .also { waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index } }[index]

    /**
     * Requiring a click action keeps static text with the same label from matching.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /** 输入手机号，点「获取验证码」，再填入替身发出的验证码（或给定的 [code]）。 */
    private fun enterPhoneAndCode(code: String? = null) {
        field(0).performTextInput(phone)
        button("获取验证码").performClick()
        expectMessage("验证码已发送，请注意查收")
        // The stub records each sent code, so the real one is typed unless a wrong code is passed
        // in.
        field(1).performTextInput(code ?: server.lastSmsCode(phone)!!)
    }

    @Test
    fun guestBindsPhoneWithTheIssuedCode() {
        open("bindPhone")
        enterPhoneAndCode()
        compose.onNodeWithText("我已阅读并同意用户协议与隐私政策").performClick()
        button("绑定并继续").performClick()
        waitForText("绑定成功")
        assertEquals(phone, container.storage.phone)
        assertFalse(container.storage.isGuest)
    }

    @Test
    fun bindRefusesWrongCodeAndBadPhones() {
        open("bindPhone")
        // With the field empty the request is refused; "12345" is refused too, and the server
        // never sends a code.
        button("获取验证码").performClick()
        expectMessage("请输入正确的手机号")
        field(0).performTextInput("12345")
        button("获取验证码").performClick()
        expectMessage("请输入正确的手机号")
        assertNull(server.lastSmsCode("12345"))

        // Clears "12345" so the phone typed next is not appended to it.
        field(0).performTextClearance()
        enterPhoneAndCode(code = "000000")
        // 未勾选协议时按钮不可点
        button("绑定并继续").assertIsNotEnabled()
        compose.onNodeWithText("我已阅读并同意用户协议与隐私政策").performClick()
        button("绑定并继续").performClick()
        expectMessage("验证码错误或已过期")
        assertNull(container.storage.phone)
    }

    @Test
    fun smsLoginSwitchesAccountAndRestartsAtSplash() {
        val guest = container.storage.userId
        open("login")
        enterPhoneAndCode()
        button("登录账户").performClick()
        waitForText("登录成功")
        button("返回").performClick()
        // Leaving after a login that switched accounts goes to splash, not back to the previous
        // screen.
        waitFor { route == "splash" }
        assertNotEquals(guest, container.storage.userId)
        assertEquals(phone, container.storage.phone)
    }

    @Test
    fun passwordLoginRefusesUnknownAccount() {
        open("login")
        button("密码登录").performClick()
        field(0).performTextInput(phone)
        field(1).performTextInput("short")
        button("登录账户").assertIsNotEnabled()
        // Typing appends, so "short" plus "-enough" becomes "short-enough"; the button is off for
        // the 5-character value and usable for the longer one.
        field(1).performTextInput("-enough")
        button("登录账户").performClick()
        expectMessage("手机号或密码错误")
        // Staying on login shows that the failed attempt did not navigate.
        assertEquals("login", route)
    }
}
