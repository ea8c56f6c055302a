/*
 * Covers the profile edit screen. A new nickname and a picked avatar must reach the profile that
 * container.sessionManager loads back. The screen, opened with home popped, must be the only back
 * stack entry. Both saving tests finish each save on the home route.
 */
package app.nav

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.core.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileRouteTest : AccountRouteTest() {
    /**
     * Reads the saved profile straight from the session manager; a result other than Result.Ok
     * fails the test with a ClassCastException rather than an assertion message.
     */
    private fun me() = runBlocking { (container.sessionManager.loadProfile() as Result.Ok).value }

    private fun save() {
        compose.onNode(hasText("保存修改") and hasClickAction()).performClick()
        waitFor { route == "home" }
    }

    @Test
    fun nicknameIsSavedAndShownAgain() {
        open("profileEdit")
        waitForText("游客")
        compose.onNode(hasSetTextAction()).performTextReplacement("小明同学")
        save()
        assertEquals("小明同学", me().nickname)
        compose.runOnUiThread { nav.navigate("profileEdit") }
        // Compares against the text field's semantics config printed as a string, so the saved
        // nickname has to come back as the field's prefilled text when the screen opens again.
        waitFor { compose.onNode(hasSetTextAction()).fetchSemanticsNode().config.toString().contains("小明同学") }
    }

    @Test
    fun pickedAvatarIsUploadedOnSave() {
        picked = pngUri()
        open("profileEdit")
        waitForText("游客")
        compose.onNodeWithContentDescription("更换头像").performClick()
        expectMessage("头像已预览，保存后生效")
        save()
        assertNotNull(me().avatarUrl)
    }

    @Test
    fun opensWithoutHomeOnTheBackStack() {
        open("settings")
        // popUpTo home with inclusive pops home and every entry above it, so the assertion below
        // expects profileEdit to be the single route left.
        compose.runOnUiThread { nav.navigate("profileEdit") { popUpTo("home") { inclusive = true } } }
        waitForText("游客")
        assertEquals(listOf("profileEdit"), nav.currentBackStack.value.mapNotNull { it.destination.route })
    }
}
