/*
 * Tests the real-name screen. A guest is sent to bind a phone first. A bound user gets a local
 * error for a malformed ID number or unticked consent, then a confirmation and a masked name once
 * consent is given.
 */
package app.nav

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class RealNameRouteTest : AccountRouteTest() {
    /**
     * Relies on the name field coming first and the ID field second among the editable nodes; both
     * are replaced before every submit.
     */
    private fun fill(name: String, idCard: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(name)
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(idCard)
        compose.onNode(hasText("提交认证") and hasClickAction()).performClick()
    }

    @Test
    fun guestIsSentToBindAPhoneFirst() {
        open("identity")
        waitForText("实名认证前请先绑定手机号")
        compose.onNodeWithText("去绑定手机号").performClick()
        waitFor { route == "bindPhone" }
    }

    @Test
    fun boundUserSubmitsNameAndIdCard() {
        bindPhone("13800002222")
        open("identity")
        waitForText("提交认证")
        // 格式不对或未勾选同意时在本地拦下
        fill("张三", "1101051949123100")
        expectMessage("请填写本人姓名、18 位身份证号码并同意核验")
        // The same 18-character value is accepted once the box is ticked below, so this rejection
        // comes only from the missing consent.
        fill("张三", "11010519491231002x")
        expectMessage("请填写本人姓名、18 位身份证号码并同意核验")

        compose.onNodeWithText("我同意将以上信息用于实名核验").performClick()
        fill("张三", "11010519491231002x")
        expectMessage("实名认证已完成")
        waitForText("已实名")
        // The saved name is shown masked: 张三 appears as *三.
        waitForText("*三")
    }
}
