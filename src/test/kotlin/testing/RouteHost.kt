/*
 * Shared scaffolding for Robolectric Compose tests. withActivity wraps the compose rule in an
 * outer rule that registers ComponentActivity and runs setup before the activity starts. RouteHost
 * uses that setup to start a StubServer for each test, point app.baseUrl at it, fetch AdApp's
 * container and optionally log in a guest; the server is stopped afterwards. show wraps content in
 * the app's CompositionLocals and theme, host places a NavHost inside it and navigates, and the
 * wait helpers poll UI or service state while draining the main thread. SharedServer keeps one
 * server per class instead.
 */
package testing

import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.core.AppContainer
import app.core.LocalContainer
import app.core.Result
import app.locals.AppLocals
import app.locals.LocalAppContext
import app.session.AppSession
import app.theme.AdAppTheme
import app.theme.LocalDarkTheme
import app.ui.components.LocalAppMessage
import app.ui.components.MessageHolder
import com.ad.app.AdApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/** 先登记 ComponentActivity（Robolectric 的清单里没有它），再由 [compose] 启动它；[before] 在启动前执行。 */
fun withActivity(compose: AndroidComposeTestRule<*, *>, before: () -> Unit = {}, after: () -> Unit = {}): TestRule =
    RuleChain.outerRule(object : ExternalResource() {
        // The outer rule's before runs ahead of the compose rule, so the activity is registered
        // and setup is done before the activity launches.
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            before()
        }

        // This runs after the compose rule has finished with the activity.
        override fun after() = after()
    }).around(compose)

/** 启动后端替身并让 app.baseUrl 指向它。 */
fun startServer(): StubServer = StubServer.start(0).also { System.setProperty("app.baseUrl", it.baseUrl) }

/**
 * Any Result.Err makes the cast throw, so a failing call fails the test at that line.
 */
fun <T> ok(call: suspend () -> Result<T>): T = runBlocking { (call() as Result.Ok).value }

/**
 * 路由测试的宿主：每个用例一个后端替身、AdApp 的真实 AppContainer（[guest] 时游客已登录），
 * 以及挂上各接线组件的 NavHost。
 */
abstract class RouteHost(private val guest: Boolean = true) {
    val compose = createAndroidComposeRule<ComponentActivity>()
    lateinit var server: StubServer
    lateinit var container: AppContainer
    lateinit var nav: NavHostController
    /**
     * JUnit creates a new instance for each test, so session, messages and picked start fresh
     * every time.
     */
    val session = AppSession()
    val messages = MessageHolder()
    /**
     * Overwritten from LocalDarkTheme on every theme composition, so tests can read the theme that
     * was actually resolved.
     */
    var dark = false

    /** 相册选择器返回的图片；为 null 时不返回。 */
    var picked: Uri? = null

    @get:Rule
    val rules = withActivity(compose, before = {
        server = startServer()
        container = ApplicationProvider.getApplicationContext<AdApp>().appContainer()
        if (guest) ok<Any> { container.sessionManager.guestLogin() }
    }, after = { server.stop() })

    /**
     * Replaces real activity launching: onLaunch sends picked straight back under the same request
     * code, and when picked is null the caller never gets a result.
     */
    private val registry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            picked?.let { dispatchResult(requestCode, it) }
        }
    }

    /** 在应用的主题与 CompositionLocal 下显示 [content]。 */
    fun show(content: @Composable () -> Unit) = compose.setContent {
        CompositionLocalProvider(
            LocalContainer provides container,
            LocalAppMessage provides messages,
            LocalAppContext provides container.localStore,
            AppLocals.localSession provides session,
            LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            },
        ) {
            // The theme follows session.isDark.
            AdAppTheme(darkTheme = session.isDark) {
                dark = LocalDarkTheme.current
                content()
            }
        }
    }

    /** 以 [start] 为栈底挂上 [routes]，再打开 [route]。 */
    fun host(route: String, start: String = "start", routes: NavGraphBuilder.() -> Unit) {
        show {
            // nav is only assigned during composition, so it exists only after show has composed.
            nav = rememberNavController()
            NavHost(nav, startDestination = start, builder = routes)
        }
        go(route)
    }

    fun go(route: String) {
        // runOnIdle waits for the first composition, so nav is set before navigate; waitForIdle
        // then lets the new destination compose.
        compose.runOnIdle { nav.navigate(route) }
        compose.waitForIdle()
    }

    /**
     * Null until a destination has been composed.
     */
    val route: String? get() = nav.currentDestination?.route

    fun balance() = ok { container.walletRepository.balance() }.balance

    /** 等到 [condition] 成立；每轮先让主线程跑完积压的任务（网络结果在那里回到 ViewModel）。 */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    fun waitForText(text: String) = waitFor {
        // Matches substrings against the merged tree, so text inside a longer label also counts.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** 等到含 [text] 的节点出现（含未合并的子节点），返回第一个。 */
    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(10_000) {
            // The unmerged tree also exposes text held by child nodes that have been merged into a
            // clickable parent.
            compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)[0]
    }

    /** 等到一条提示出现并核对内容，然后清掉它。 */
    fun expectMessage(text: String) {
        waitFor { messages.message != null }
        assertEquals(text, messages.message)
        // Clearing the message makes the next expectMessage wait for a new message instead of
        // matching this one.
        messages.message = null
    }

    /** 当前游客绑定手机号（经接口，不经界面），供需要正式账户的用例。 */
    fun bindPhone(phone: String) = runBlocking {
        container.sessionManager.sendSmsCode(phone, "BIND_PHONE")
        // Sends the code first, then reads it back from the server with lastSmsCode and binds;
        // both blocking calls run in that order.
        container.sessionManager.bindPhone(phone, smsCode = server.lastSmsCode(phone))
    }

    /** 一张写到缓存目录的小 PNG。 */
    fun pngUri(): Uri {
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "shot.png")
        // A 40 x 30 ARGB bitmap; every call overwrites the same shot.png.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}

/** 整个测试类共用一个后端替身（类里的用例依次用它）。 */
abstract class SharedServer {
    companion object {
        lateinit var server: StubServer

        @org.junit.BeforeClass
        @JvmStatic
        fun startSharedServer() {
            server = startServer()
        }

        @org.junit.AfterClass
        @JvmStatic
        fun stopSharedServer() = server.stop()
    }
}
