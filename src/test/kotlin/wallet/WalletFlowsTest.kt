/*
 * Walks the wallet screens through the app/nav wiring, using the real AppContainer and one backend
 * per class. Before each test, login loads the client config, logs in a guest, loads the profile
 * and captures uid, which the server helpers setCoins, setRedPacketFen and settleWithdrawal
 * address. open mounts a NavHost at the chosen start route, so each test begins on one screen and
 * reaches the others by tapping. Outcomes are checked both on screen and through walletRepository,
 * withdrawalApi and wechatBindApi. Because the server is shared, each test sets up the balances
 * and binding it needs for uid.
 */
package wallet

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.core.Result
import app.locals.LocalAppContext
import app.model.WechatClientConfig
import app.nav.LifecycleScreenComposable
import app.nav.RedPacketRoute
import app.nav.WalletNavContent
import app.nav.WalletScreen
import app.nav.WithdrawNavGraphContent
import app.nav.WithdrawRoute
import app.nav.WxBindRoute
import app.theme.AdAppTheme
import app.ui.components.LocalAppMessage
import app.ui.components.MessageHolder
import app.ui.components.NavTab
import com.ad.app.AdApp
import com.talterix.ad.wxapi.WXEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.SharedServer
import testing.withActivity

/** 钱包各页经 app/nav 的接线、真实 AppContainer 与服务端替身走通。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class WalletFlowsTest : SharedServer() {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = withActivity(compose)

    private val app = ApplicationProvider.getApplicationContext<AdApp>()
    private val container = app.appContainer()
    private val messages = MessageHolder()
    private lateinit var uid: String

    @Before
    fun login() = runBlocking {
        server.autoAdvanceSeconds = -1
        container.appRepository.loadClientConfig()
        container.sessionManager.guestLogin()
        container.sessionManager.loadProfile()
        // Setup fails here if login left no user id in storage.
        uid = container.storage.userId!!
    }

    /**
     * Only LocalAppContext and LocalAppMessage are provided here, unlike RouteHost.show.
     */
    private fun open(start: String) = compose.setContent {
        AdAppTheme(darkTheme = false) {
            CompositionLocalProvider(LocalAppContext provides container.localStore, LocalAppMessage provides messages) {
                val nav = rememberNavController()
                NavHost(nav, startDestination = start) {
                    composable("wallet") { WalletScreen(nav, container, it) }
                    composable("redPacketWallet") { with(WalletNavContent(nav, container)) { renderWalletScreen(it) } }
                    // The route pattern carries the pocket query argument, so
                    // "walletTx?pocket=coin" opens this destination with pocket set.
                    composable("walletTx?pocket={pocket}") { RedPacketRoute(nav, setOf(NavTab.Home), container).renderContent(this, it) }
                    composable("convert") { LifecycleScreenComposable(nav, container).renderContent(this, it) }
                    composable("withdraw") { WithdrawRoute(nav, container).renderContent(this, it) }
                    composable("withdrawRecords") { WithdrawNavGraphContent(nav, container).drawWithdrawScreen(this, it) }
                    composable("bindWechat") { WxBindRoute(nav, container).Content(this, it) }
                }
            }
        }
    }

    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        compose.waitForIdle()
        condition()
    }

    /**
     * Matches exact text only, so waitFor("500") is not satisfied by a node showing "2,500".
     */
    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        // onNodeWithText needs exactly one match, so this fails if the text appears twice.
        compose.onNodeWithText(text).performClick()
    }

    /**
     * The ledger list is taken to be the node that defines a vertical scroll range.
     */
    private fun list() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * The cast throws on Err, failing the test at that call.
     */
    private fun wallet() = runBlocking { (container.walletRepository.balance() as Result.Ok).value }

    /**
     * Binds through the API with a fixed auth code, skipping the WeChat flow.
     */
    private fun bindWechatByApi() = runBlocking { container.wechatBindApi.bindWechat("test-code") }

    @Test
    fun convertMovesCoinsIntoTheRedPacket() {
        // From 2500 coins the conversion leaves 500 coins and adds 20 fen, so 2000 coins are
        // moved.
        server.setCoins(uid, 2500)
        open("wallet")
        waitFor("2,500")
        click("转为红包")
        click("确认转换全部整档")
        until { messages.message != null }
        assertEquals("转换完成，已转入红包", messages.message)
        assertEquals(500, wallet().balance)
        assertEquals(20, wallet().redPacketBalanceFen)
        // This exact match of "500" is the new coin balance on screen, not the earlier "2,500".
        waitFor("500")
    }

    @Test
    fun convertBelowTheMinimumIsRefused() {
        server.setCoins(uid, 999)
        open("convert")
        waitFor("确认转换全部整档")
        // With 999 coins the confirm button is disabled and the balance is unchanged.
        compose.onNodeWithText("确认转换全部整档").assertIsNotEnabled()
        assertEquals(999, wallet().balance)
    }

    @Test
    fun redPacketBalanceAndLedgerWithFilters() {
        server.setRedPacketFen(uid, 150)
        open("redPacketWallet")
        // 150 fen is shown as "1.5".
        waitFor("1.5")
        bindWechatByApi()
        // A 100-fen withdrawal adds a withdrawal entry to the ledger next to the red-packet
        // adjustment.
        runBlocking { container.withdrawalApi.createWithdrawal(100, "k3") }
        click("红包收支明细")
        waitFor("红包变动")
        click("提现退回")
        // The withdrawal-return filter matches neither entry, so the empty-state text appears.
        waitFor("暂无收支记录")
        // 提现只留提现流水（芯片 + 一行），调整流水不在其中
        click("提现")
        // There must also be no "红包变动" row.
        until { compose.onAllNodesWithText("提现").fetchSemanticsNodes().size == 2 && compose.onAllNodesWithText("红包变动").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun coinLedgerLoadsMore() {
        (1..21).forEach { server.setCoins(uid, it * (it + 1) / 2) }
        open("walletTx?pocket=coin")
        waitFor("+21 金豆")
        // The load-more button can sit below the visible area, so the list is scrolled to it
        // first.
        list().performScrollToNode(hasText("加载更多"))
        click("加载更多")
        // 第二页回来后（没有更多）按钮消失，再滚
        until { compose.onAllNodesWithText("加载更多").fetchSemanticsNodes().isEmpty() }
        // The oldest entry, +1, arrives only with the second page.
        list().performScrollToNode(hasText("+1 金豆"))
        waitFor("+1 金豆")
    }

    @Test
    fun withdrawThenCancelReturnsTheFen() {
        bindWechatByApi()
        server.setRedPacketFen(uid, 150)
        open("withdraw")
        // The ¥1 tile is 100 fen; with 150 fen this leaves 50 available and 100 frozen.
        click("¥ 1")
        click("我确认提现至本人绑定的微信收款账户")
        click("确认申请提现")
        // The final confirm sits in a dialog opened by the previous tap.
        click("确认提现")
        // Polled because the request completes asynchronously.
        until { wallet().redPacketFrozenFen == 100 }
        assertEquals(50, wallet().redPacketBalanceFen)

        compose.onNodeWithContentDescription("提现记录").performClick()
        click("待审核")
        click("撤回申请")
        // The withdraw-back dialog repeats the label, so the last match is its confirm button.
        compose.onAllNodesWithText("撤回申请").onLast().performClick()
        // Withdrawing the request unfreezes the 100 fen, so the balance returns to 150 and frozen
        // to 0.
        until { wallet().redPacketBalanceFen == 150 }
        assertEquals(0, wallet().redPacketFrozenFen)
        waitFor("已撤回")
    }

    @Test
    fun aFailedWithdrawalShowsItsFailureNotAPayout() {
        bindWechatByApi()
        server.setRedPacketFen(uid, 150)
        val w = runBlocking { (container.withdrawalApi.createWithdrawal(100, "k5") as Result.Ok).value }
        // The withdrawal is created through the API and then settled as unpaid with a reason, so
        // the records screen shows the failure.
        server.settleWithdrawal(w.id, paid = false, reason = "收款账户异常")
        open("withdrawRecords")
        click("打款失败")
        waitFor("收款账户异常")
        // 详情底部提示失败状态，而不是打款中的文案
        assertTrue(compose.onAllNodesWithText("到账微信零钱").fetchSemanticsNodes().isEmpty())
        // Exactly two nodes carry the failure label once the detail is open.
        assertEquals(2, compose.onAllNodesWithText("打款失败").fetchSemanticsNodes().size)
    }

    @Test
    fun withdrawNeedsABoundWechat() {
        server.setRedPacketFen(uid, 150)
        open("withdraw")
        click("¥ 1")
        click("我确认提现至本人绑定的微信收款账户")
        waitFor("请先绑定本人微信收款账户")
        // Without a bound WeChat the hint appears and submit stays disabled, even after an amount
        // and the checkbox are chosen.
        compose.onNodeWithText("确认申请提现").assertIsNotEnabled()
        // 服务端同样拒绝
        val refused = runBlocking { container.withdrawalApi.createWithdrawal(100, "k1") as Result.Err }
        // The server rejects the same request with an Err whose code is pinned here.
        assertEquals(40006, refused.error.code)
    }

    @Test
    fun unbindWechatFromTheWithdrawPage() {
        bindWechatByApi()
        open("withdraw")
        click("解绑")
        // The unbind confirmation repeats the label, so the last match is tapped.
        compose.onAllNodesWithText("解绑").onLast().performClick()
        waitFor("未绑定")
        waitFor("请先绑定本人微信收款账户")
        assertFalse(runBlocking { (container.wechatBindApi.fetchBindStatus() as Result.Ok).value.bound })
    }

    @Test
    fun bindWechatThroughTheEntryActivityThenAskBeforeRebinding() {
        // sdk mode with an app id makes the bind button start an authorization intent.
        container.shareRepository.saveWechat(WechatClientConfig("wx_stub_app", "sdk", "snsapi_userinfo", true))
        open("bindWechat")
        click("微信一键授权绑定")

        // 替身“微信”拉起 WXEntryActivity 回传授权码
        val answer = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == WXEntryActivity::class.java.name }
        // generateSequence pops started intents until one targets WXEntryActivity; first throws if
        // the queue empties before that. Creating the activity from it delivers the code.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()
        waitFor("微信绑定成功，可用于提现打款")
        assertTrue(runBlocking { (container.wechatBindApi.fetchBindStatus() as Result.Ok).value.bound })

        click("更换微信收款")
        // Once bound, changing the account asks for confirmation first.
        waitFor("更换微信收款？")
    }

    @Test
    fun speedUpAWithdrawalByWatchingARewardVideo() {
        bindWechatByApi()
        server.setRedPacketFen(uid, 150)
        runBlocking { container.withdrawalApi.createWithdrawal(100, "k2") }
        open("withdrawRecords")
        click("待审核")
        click("看视频加速到账")
        click("看视频并加速")
        // Matches on a substring because the speed-up note is appended to the reward message; the
        // exact combined text is asserted next.
        until { messages.message?.contains("已提交加速") == true }
        assertEquals("奖励发放中，稍后到账；已提交加速，出金队列会尽快处理", messages.message)
        // The record's status changes to the sped-up pending label.
        waitFor("已加速·待审核")
    }
}
