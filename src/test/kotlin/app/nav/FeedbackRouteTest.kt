/*
 * Exercises the feedback routes on the AccountRouteTest host. In the first test, a new ticket with
 * a picked screenshot is submitted, answered by staff on the test server and followed up by the
 * user. The second test checks that a too-short message leaves submission disabled. ticket() reads
 * the ticket straight from the repository, so the assertions check stored messages and images
 * rather than screen text.
 */
package app.nav

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.core.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackRouteTest : AccountRouteTest() {
    /**
     * Only clickable nodes with the text are considered, and the first of them is used.
     */
    private fun button(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())[0]

    /**
     * The cast to Result.Ok makes a failed fetch throw instead of returning a ticket.
     */
    private fun ticket(id: String) = runBlocking { (container.feedbackRepository.fetchFeedback(id) as Result.Ok).value }

    @Test
    fun feedbackWithAScreenshotIsCreatedAndAnswered() {
        open("feedback")
        waitForText("还没有提交过反馈")
        button("提交反馈").performClick()
        waitForText("功能异常")
        compose.onNode(hasSetTextAction()).performTextInput("登录后首页一直转圈，无法加载内容")
        // The screenshot URI is set before the picker button is tapped.
        picked = pngUri()
        button("选择图片").performClick()
        // 截图上传完成后才能提交
        waitFor { compose.onAllNodes(hasText("提交反馈") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        waitForText("移除")
        button("提交反馈").performClick()
        // Submitting navigates to the detail route, and its id argument identifies the new ticket.
        waitFor { route == "feedback/{id}" }
        val id = nav.currentBackStackEntry!!.arguments!!.getString("id")!!
        // The only message holds exactly one image, the uploaded screenshot.
        assertEquals(1, ticket(id).messages.single().images.size)

        server.staffReply(id, "已为你修复，请重试")
        waitForText("刷新进度")
        button("刷新进度").performClick()
        waitForText("已为你修复，请重试")
        compose.onNode(hasSetTextAction()).performTextInput("重试后正常了，谢谢")
        button("发送补充说明").performClick()
        waitFor { route == "feedback" }
        // The original message, the staff reply and the follow-up make three messages; polled
        // until the follow-up is stored.
        waitFor { ticket(id).messages.size == 3 }
        waitForText("待处理")
    }

    @Test
    fun tooShortFeedbackCannotBeSubmitted() {
        open("feedbackNew")
        waitForText("功能异常")
        compose.onNode(hasSetTextAction()).performTextInput("太短了")
        // The counter shows 3 of a 500-character limit, and text this short keeps the submit
        // button disabled.
        compose.onNodeWithText("3/500").assertExists()
        compose.onNode(hasText("提交反馈") and hasClickAction()).assertIsNotEnabled()
    }
}
