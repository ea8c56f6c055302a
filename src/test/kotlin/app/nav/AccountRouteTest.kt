package app.nav

import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.core.AppContainer
import app.core.LocalContainer
import app.locals.AppLocals
import app.session.AppSession
import app.theme.AdAppTheme
import app.theme.LocalDarkTheme
import app.ui.components.LocalAppMessage
import app.ui.components.MessageHolder
import com.ad.app.AdApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/**
 * 账户区路由测试的宿主：后端替身、AdApp 的 AppContainer（游客已登录），以及挂上各接线组件的 NavHost。
 */
abstract class AccountRouteTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    lateinit var server: StubServer
    lateinit var container: AppContainer
    lateinit var nav: NavHostController
    val session = AppSession()
    val messages = MessageHolder()
    var dark = false

    /** 相册选择器返回的图片；为 null 时不返回。 */
    var picked: Uri? = null

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("app.baseUrl", server.baseUrl)
        container = ApplicationProvider.getApplicationContext<AdApp>().appContainer()
        runBlocking { container.sessionManager.guestLogin() }
    }

    @After
    fun stopServer() = server.stop()

    private val registry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            picked?.let { dispatchResult(requestCode, it) }
        }
    }

    /** 打开 [route]；home 在栈底，与应用里一样。 */
    fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            val context = LocalContext.current
            CompositionLocalProvider(
                LocalContainer provides container,
                LocalAppMessage provides messages,
                AppLocals.localSession provides session,
                LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                    override val activityResultRegistry = registry
                },
            ) {
                AdAppTheme(darkTheme = session.isDark) {
                    dark = LocalDarkTheme.current
                    NavHost(nav, startDestination = "home") {
                        for (r in listOf("home", "tasks", "mine", "splash", "guide?replay={replay}")) composable(r) { Text(r) }
                        for (r in listOf("bindPhone", "login")) composable(r) { LoginRouteContent(r, nav, container) }
                        AccountNavGraph(nav, container).register(this)
                        composable("profileEdit") { BindAccountScreen(nav, container)(this, it) }
                        composable("identity") { BindStateScreenContent(nav, container).Content(this, it) }
                        composable("messages") { IdRouteContent(nav, container).renderContent(this, it) }
                        composable("message/{id}") { ArgRouteContent(nav).renderContent(this, it) }
                        composable("feedback") { ListRouteContent(nav, container).renderContent(this, it) }
                        composable("feedbackNew") { FeedbackNewRoute(context, nav, container).renderFeedback(this, it) }
                        composable("feedback/{id}") { FeedbackScreen(context, nav, container).content(this, it) }
                    }
                }
            }
        }
        compose.runOnUiThread { nav.navigate(route) }
        compose.waitForIdle()
    }

    fun waitForText(text: String) = waitFor {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** 等到 [condition] 成立；每轮先让主线程跑完积压的任务（网络结果在那里回到 ViewModel）。 */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /** 等到一条提示出现并核对内容，然后清掉它。 */
    fun expectMessage(text: String) {
        waitFor { messages.message != null }
        assertEquals(text, messages.message)
        messages.message = null
    }

    val route: String? get() = nav.currentDestination?.route

    /** 当前游客绑定手机号（经接口，不经界面），供需要正式账户的用例。 */
    fun bindPhone(phone: String) = runBlocking {
        container.sessionManager.sendSmsCode(phone, "BIND_PHONE")
        container.sessionManager.bindPhone(phone, smsCode = server.lastSmsCode(phone))
    }

    /** 一张写到缓存目录的小 PNG。 */
    fun pngUri(): Uri {
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "shot.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
