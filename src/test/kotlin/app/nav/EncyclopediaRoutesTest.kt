/*
 * Runs the encyclopedia screens (feed, search and article detail, plus the account routes) inside
 * a navigation host wired to the real container and the test backend. open() registers each route
 * with its real content and starts at the given route. The helpers look entries up through the
 * repository, so assertions compare backend ids with the id argument on the nav back stack. The
 * tests cover paging by scrolling, category filters, search history, reader font size, read
 * rewards, likes, sharing and related articles.
 */
package app.nav

import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import app.model.AppUiConfig
import app.model.EncyclopediaEntry
import app.model.UiPageStyle
import com.ad.app.AdApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.AdSession
import testing.RouteHost
import testing.ok

/** 百科各路由：经 app/nav 的接线、真实 AppContainer 与后端替身走完每个任务。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class EncyclopediaRoutesTest : RouteHost() {
    /**
     * Searches by the exact title and keeps the single item whose title matches; the test fails
     * when none or several match.
     */
    private fun entry(title: String): EncyclopediaEntry =
        ok { container.encyclopediaRepository.searchEntries(query = title) }.items.single { it.title == title }

    private fun open(route: String) = host(route) {
        composable("start") {}
        composable("search") { SearchRouteContent(nav, container).renderContent(this, it) }
        composable("article/{id}") { DetailRouteContent(nav, container).renderContent(this, it) }
        composable("encyclopedia") { with(FeedRoute(emptySet(), nav, container)) { Content(it) } }
        // The sign-in destination is a plain text label, so the promo-card test can detect arrival
        // by that text alone.
        composable("signIn") { Text("签到页") }
        AccountNavGraph(nav, container).register(this)
    }

    /**
     * Polls for up to 10 seconds and throws on timeout. The unmerged tree is searched, so text
     * nested inside merged rows still counts as present.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /** 正文段落排版所用的字号。 */
    private fun bodyFontSize(): Float {
        val layouts = mutableListOf<TextLayoutResult>()
        // Invokes the node's GetTextLayoutResult semantics action, which adds the current layout
        // to the list; the first result's style carries the font size in sp.
        waitFor("循序渐进，量力而行。").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.style.fontSize.value
    }

    private fun search(keyword: String) {
        // Replaces the field's content, then submits through the IME action, the same path a
        // keyboard search key uses.
        compose.onNode(hasSetTextAction()).performTextReplacement(keyword)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    fun feedPagesBrowsesACategoryAndOpensArticles() {
        // 每页 2 条：上滑到底自动加载后续页
        container.cacheStore.setUi(AppUiConfig(pages = mapOf("encyclopedia" to UiPageStyle(pageSize = 2))))
        open("encyclopedia")
        waitFor("如何制定月度预算")
        // 滚到底触发加载下一页；回到顶部再滚到底才会再次触发
        val list = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // The list is matched as the node that both scrolls to children and has a vertical range,
        // so scrolling targets the feed. Each of the three rounds scrolls up to the header and
        // then down to whichever footer is showing, which re-arms the next page load.
        repeat(3) {
            list.performScrollToNode(hasText("读一点新知", substring = true))
            list.performScrollToNode(hasText("上滑加载更多") or hasText("已经到底了") or hasText("正在加载…"))
            // 等下一页回来（页脚不再是“正在加载…”）再滚
            compose.waitUntil(10_000) { compose.waitForIdle(); compose.onAllNodes(hasText("正在加载…")).fetchSemanticsNodes().isEmpty() }
        }
        // After the rounds, the later entry and the end footer must both be present, which shows
        // paging reached the last page at two items per page.
        waitFor("每天喝多少水才合适")
        waitFor("已经到底了")
        list.performScrollToNode(hasText("读一点新知", substring = true))

        // Tapping the category replaces the list. Waiting until the other category's entry is gone
        // makes sure the filter applied before the next click.
        waitFor("理财入门").performClick()
        gone("每天喝多少水才合适")
        waitFor("如何制定月度预算").performClick()
        waitFor("百科 · 理财入门")
        // runOnIdle reads the back stack on the UI thread after composition settles; the id
        // argument must equal the backend id of the tapped entry.
        compose.runOnIdle { assertEquals(entry("如何制定月度预算").id, nav.currentBackStackEntry?.arguments?.getString("id")) }

        // 站内推广卡片在应用内跳转
        compose.runOnIdle { nav.popBackStack() }
        waitFor("每日签到领金豆").performClick()
        waitFor("签到页")
    }

    @Test
    fun searchWithHistoryThenClearIt() {
        // A lambda, so each call rereads the stored encyclopedia history instead of capturing it
        // once.
        val history = { container.storage.getSearchHistory(AdSession.SearchType.Encyclopedia) }
        open("search")
        waitFor("输入关键词开始搜索")

        search("理财")
        waitFor("零钱理财入门")
        // One submitted keyword leaves exactly one history item.
        assertEquals(listOf("理财"), history())
        // 分类筛选：换到没有该词条的分类后无结果
        waitFor("健康养生").performClick()
        waitFor("没有找到相关内容")
        waitFor("全部").performClick()
        waitFor("零钱理财入门").performClick()
        compose.runOnIdle { assertEquals(entry("零钱理财入门").id, nav.currentBackStackEntry?.arguments?.getString("id")) }

        // 返回后清空输入框：起始提示下列出历史，可清空
        compose.runOnIdle { nav.popBackStack() }
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        waitFor("搜索历史")
        waitFor("理财")
        waitFor("清空").performClick()
        gone("搜索历史")
        assertTrue(history().isEmpty())
    }

    @Test
    fun blankKeywordKeepsTheStartHint() {
        open("search")
        waitFor("输入关键词开始搜索")
        // A whitespace-only keyword goes through the same replace-and-submit path as a real
        // search.
        search("   ")
        compose.waitForIdle()
        // 空白关键词不带 q 检索，页面仍是起始提示而非结果
        waitFor("输入关键词开始搜索")
        // No node may contain the results-title fragment, which shows that no results view was
        // drawn.
        assertTrue(compose.onAllNodes(hasText("的搜索结果", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun largeReaderFontFromSettingsEnlargesTheBody() {
        val article = "article/${entry("每天喝多少水才合适").id}"
        open(article)
        val normal = bodyFontSize()
        // The large size is chosen on the settings route, and the article is then opened again, so
        // its body is laid out with the stored scale.
        go("settings")
        waitFor("大").performClick()
        go(article)
        assertTrue(bodyFontSize() > normal)
    }

    @Test
    fun readArticleClaimsRewardOnceThenLikeAndUnlike() {
        // The server's required read time is zero, so the read counts as complete as soon as the
        // whole article is visible.
        server.readStaySeconds = 0
        val article = entry("每天喝多少水才合适")
        // The balance is read before opening the article, so the +20 below measures only this
        // article's reward.
        val before = balance()
        open("article/${article.id}")

        // 整篇可见且无需停留：读完即自动领取
        waitFor("本篇奖励已处理")
        assertEquals(before + 20, balance())

        // 再次打开：服务端已记领取，不再发放
        compose.runOnIdle { nav.navigate("article/${article.id}") }
        compose.waitForIdle()
        waitFor("本篇奖励已处理")
        assertEquals(before + 20, balance())
        // Fetching the entry again yields a read token. Claiming with it directly must report
        // duplicated rather than granted, because the server already recorded the first claim.
        val again = ok { container.encyclopediaRepository.fetchEntry(article.id) }
        val second = ok { container.encyclopediaRepository.claimRead(article.id, again.readReward.readToken!!) }
        assertFalse(second.granted)
        assertTrue(second.duplicated)

        // 点赞与取消点赞
        val likes = article.likeCount
        // The like count from the earlier search is the baseline. Unliking uses the first of all
        // nodes with that description instead of requiring a single match.
        compose.onNodeWithContentDescription("点赞").performClick()
        waitFor("赞 ${likes + 1}")
        compose.onAllNodes(hasContentDescription("取消点赞"))[0].performClick()
        waitFor("赞 $likes")
        assertFalse(ok { container.encyclopediaRepository.fetchEntry(article.id) }.liked)

        // 分享调起系统选择器，内容为标题
        compose.onNodeWithContentDescription("分享").performClick()
        // The shadow records activities started from the application context; the next one must be
        // a chooser wrapping a send intent.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<AdApp>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(article.title, send.getStringExtra(Intent.EXTRA_TEXT))

        // 相关推荐：同分类的另一篇
        waitFor("久坐族的五个拉伸动作").performClick()
        compose.waitForIdle()
        // Waiting for the title again after idle checks the newly opened detail page, not the
        // related-list item that was tapped.
        waitFor("久坐族的五个拉伸动作")
        compose.runOnIdle {
            assertEquals(entry("久坐族的五个拉伸动作").id, nav.currentBackStackEntry?.arguments?.getString("id"))
        }
    }
}
