/*
 * Checks the messages screen through helpers inherited from AccountRouteTest. Picking the 活动通知 tab
 * hides a message outside that category and keeps one inside it, and 全部 brings the hidden one
 * back. Tapping a message opens the message/{id} route with its body text.
 */
package app.nav

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MessagesRouteTest : AccountRouteTest() {
    /**
     * Counts matches instead of asserting on one node, so it gives false when nothing matches and
     * doesn't fail when several nodes carry the text, unlike onNodeWithText.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun messagesFilterByCategory() {
        open("messages")
        waitForText("活动通知")
        compose.onNodeWithText("活动通知").performClick()
        waitFor { !shown("提现到账时间说明") && shown("邀请好友双重奖励") }
        compose.onNodeWithText("全部").performClick()
        waitFor { shown("提现到账时间说明") }
    }

    @Test
    fun oneMessageOpensWithItsBody() {
        open("messages")
        waitForText("签到七天领大额金豆")
        compose.onNodeWithText("签到七天领大额金豆").performClick()
        waitFor { route == "message/{id}" }
        waitForText("连续签到第七天可领取 100 金豆")
    }
}
