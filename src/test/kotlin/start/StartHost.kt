/*
 * Base class for the start tests. Each test instance starts its own StubServer and launches
 * MainActivity through ActivityScenario when asked. It finds and clicks nodes by text through an
 * empty compose rule that picks up the activity's Compose content. After each test it closes the
 * scenario and stops the server. texts and snapshot dump the current screen for StartApp.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ad.app.MainActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.robolectric.annotation.Config
import stubserver.StubServer
import testing.startServer
import java.io.File

/** 启动流程的宿主（屏幕 360×640dp，协议与按钮都在首屏内）：后端替身，以及按清单（AdApp 与真实 AppContainer）启动的 MainActivity。 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class StartHost {
    // 效果协程排队在主线程执行，同应用里一样（默认的 Unconfined 会在 IO 线程上继续执行 LaunchedEffect）
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Created with each test instance, since JUnit builds a new instance per test; stop shuts it
     * down afterwards.
     */
    val server: StubServer = startServer()
    lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun stop() {
        // Tests that never call launch leave scenario unset, and reading it then would throw.
        if (::scenario.isInitialized) scenario.close()
        server.stop()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws a timeout error after timeoutMs, failing the test instead of returning
     * false.
     */
    fun await(text: String, timeoutMs: Long = 15_000) = compose.waitUntil(timeoutMs) { has(text) }

    /**
     * Matches the exact text and fails when no node or several nodes match.
     */
    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** 屏幕上（含弹窗）可见的全部文字，按出现顺序。 */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach(::walk)
        }
        // Walks every root of the unmerged tree depth first, so dialogs with their own roots are
        // included and texts come out in tree order.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false).forEach(::walk)
        return out
    }

    /** 把当前界面文字和截图写到 target/start/<name>.txt/.png。 */
    fun snapshot(name: String) {
        compose.waitForIdle()
        val dir = File("target/start").apply { mkdirs() }
        File(dir, "$name.txt").writeText(texts().joinToString("\n"))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Sized to the decor view; a view not yet laid out has zero size, and createBitmap
            // throws on that.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 has no effect.
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
