/*
 * Runs the shop routes (home, search, product, orders, order detail and addresses) in a RouteHost
 * built without a guest login, wired to the real container and test backend. signIn logs in by
 * phone with the SMS code read back from the server and then sets the coin balance. The order
 * helper places an exchange through the repository, so the detail-page tests start from a known
 * order. The tests check coin deductions and refunds, order status changes, address editing,
 * category and sort selection, and search history.
 */
package app.nav

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import app.model.ShopAddress
import app.model.ShopOrder
import app.model.ShopProduct
import app.ui.shop.ShopScreen
import app.ui.shop.ShopViewModel2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import session.AdSession
import testing.RouteHost
import testing.ok

/** 商城各路由：经 app/nav 的接线、真实 AppContainer 与后端替身走完每个任务。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1280dp")
class ShopRoutesTest : RouteHost(guest = false) {
    /** 手机号登录（非游客）并给足金豆。 */
    private fun signIn(coins: Int = 20000) {
        val account = container.sessionManager
        // Sending the login SMS makes the server record a code for this phone, which the next line
        // reads back.
        ok { account.sendSmsCode("13800001111", "LOGIN") }
        ok { account.login("13800001111", smsCode = server.lastSmsCode("13800001111")) }
        // Coins are set on the server for the signed-in user id, so balances start at a known
        // value.
        server.setCoins(container.storage.userId!!, coins)
    }

    /**
     * Returns the first search hit whose title matches exactly.
     */
    private fun product(title: String): ShopProduct =
        ok { container.shopRepository.searchProducts(q = title) }.items.first { it.title == title }

    /**
     * Each call adds a new default address and returns it with its id.
     */
    private fun addAddress(): ShopAddress = ok {
        container.shopRepository.addAddress(
            JSONObject().put("receiver", "张三").put("phone", "13900002222").put("province", "广东省")
                .put("city", "深圳市").put("district", "南山区").put("detail", "科技园 1 号").put("is_default", true)
        )
    }

    /**
     * Adds one unit of the product with a newly added address, and returns the resulting ShopOrder
     * used by the detail tests.
     */
    private fun order(title: String): ShopOrder =
        ok { container.shopRepository.addToCart(product(title).id, 1, addAddress().id, "key-$title") }

    private fun open(route: String) = host(route) {
        composable("start") {}
        composable("shop") { ShopRouteContent(emptySet(), nav, container)(this, it) }
        composable("shopSearch") { CategoryScreen(nav, container, it) }
        composable("shopProduct/{id}") { UserCenterContent(nav).Content(this, it) }
        composable("shopOrders") { ShopOrderSearchRoute(nav).Content(this, it) }
        composable("shopOrder/{orderNo}") { OrderDetailRoute(nav).renderDetail(this, it) }
        composable("shopAddresses") { PopBackStackContent(nav).content(this, it) }
        // bindPhone and wallet are text labels, so tests can confirm the navigation target.
        composable("bindPhone") { Text("绑定手机号页") }
        composable("wallet") { Text("金豆钱包页") }
    }

    /**
     * Finds the text field under the node with the given test tag, so each address field is
     * targeted on its own.
     */
    private fun field(tag: String) = compose.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag(tag)))

    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    @Test
    fun exchangeDeductsCoinsAndOpensTheNewOrder() {
        signIn()
        addAddress()
        val cup = product("抽纸 3 提装")
        open("shopProduct/${cup.id}")

        waitFor("立即兑换").performClick()
        waitFor("张三", substring = true)
        // 系统返回键从确认兑换回到商品详情，而不是离开商品页
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("立即兑换").performClick()
        waitFor("张三", substring = true)
        // The confirm button leads to the new order's detail page.
        button("确认兑换").performClick()

        waitFor("订单详情")
        // Exactly one order exists, holding the product, and its number appears on the detail
        // page.
        val orders = ok { container.shopRepository.listOrders(1, 20, "") }.items
        assertEquals(cup.title, orders.single().product.title)
        waitFor(orders.single().orderNo)
        // For example, with the 20000 from signIn and a price of 300, the balance would be 19700.
        assertEquals(20000 - cup.coinPrice, balance())
        assertEquals("兑换成功，可在「我的订单」查看进度", messages.message)

        // 订单列表按状态筛选
        compose.runOnIdle { nav.navigate("shopOrders") }
        waitFor(cup.title)
        // The shipped filter hides the new order, which has not been shipped.
        waitFor("已发货").performClick()
        waitFor("暂无兑换记录")
    }

    @Test
    fun guestExchangeAsksToBindPhoneFirst() {
        ok { container.sessionManager.guestLogin() }
        // The guest has enough coins, so the bind-phone prompt at confirmation is not caused by a
        // short balance.
        server.setCoins(container.storage.userId!!, 20000)
        open("shopProduct/${product("视频会员月卡").id}")

        waitFor("立即兑换").performClick()
        waitFor("本次所需")
        button("确认兑换").performClick()
        waitFor("先绑定手机号")
        waitFor("去绑定").performClick()
        waitFor("绑定手机号页")
    }

    @Test
    fun cancelOrderRefundsCoins() {
        signIn()
        val placed = order("不锈钢保温杯")
        // Placing the order already deducted the coins; cancelling must restore the full 20000.
        assertEquals(20000 - placed.coinAmount, balance())
        open("shopOrder/${placed.orderNo}")

        waitFor("取消兑换并退回金豆").performClick()
        waitFor("取消兑换？")
        waitFor("确认").performClick()
        waitFor("已取消")
        assertEquals("订单已取消，金豆已退回余额", messages.message)
        assertEquals(20000, balance())
    }

    @Test
    fun confirmReceiptCompletesAShippedOrder() {
        signIn()
        val placed = order("抽纸 3 提装")
        // The test server marks the order as shipped, which puts confirm receipt on the detail
        // page.
        server.shipOrder(placed.orderNo)
        open("shopOrder/${placed.id}")

        waitFor("确认收货").performClick()
        waitFor("确认收货？")
        waitFor("确认").performClick()
        waitFor("已完成")
        assertEquals("已确认收货", messages.message)
    }

    @Test
    fun addressAddEditDelete() {
        signIn()
        open("shopAddresses")

        waitFor("添加发货地址")
        compose.onNodeWithContentDescription("新增收货地址").performClick()
        field("address-edit-receiver").performTextInput("李四")
        field("address-edit-phone").performTextInput("13900003333")
        // Province, city and district go into one field separated by spaces; the stored address
        // takes the middle part as its city.
        field("address-edit-province-city").performTextInput("广东省 广州市 天河区")
        field("address-edit-detail").performTextInput("体育西路 2 号")
        waitFor("完成").performClick()
        waitFor("李四  13900003333")
        assertEquals("广州市", ok { container.shopRepository.fetchAddresses() }.single().city)

        // 编辑：收件人为空时不能保存
        waitFor("李四  13900003333").performClick()
        // Clearing the receiver disables the done button, and a new name enables it again.
        field("address-edit-receiver").performTextReplacement("")
        button("完成").assertIsNotEnabled()
        field("address-edit-receiver").performTextReplacement("王五")
        waitFor("完成").performClick()
        waitFor("王五  13900003333")

        waitFor("王五  13900003333").performClick()
        compose.onNodeWithContentDescription("删除").performClick()
        waitFor("删除地址")
        button("删除").performClick()
        waitFor("添加发货地址")
        assertTrue(ok { container.shopRepository.fetchAddresses() }.isEmpty())
    }

    /** 商城 Tab 所用的 VM 与 Shop*Action：分类与排序。 */
    @Test
    fun browseByCategoryAndSort() {
        signIn()
        // The view model is built on the container and passed to ShopScreen through the action
        // wrappers, outside the nav graph.
        val vm = ShopViewModel2(container)
        show {
            ShopScreen(
                state = vm.uiState, onRefresh = ShopRefreshAction(vm), onLoadMore = ShopLoadMoreAction(vm),
                onSelectCategory = ShopCategoryAction(vm), onSelectSort = ShopSortAction(vm), onOpenSearch = {},
                onOpenProduct = {}, onOpenOrders = {}, onOpenAddresses = {}, onOpenWallet = {},
                onRetry = ShopLoadAction(vm), onBack = null,
            )
        }
        waitFor("抽纸 3 提装")
        waitFor("卡券").performClick()
        // Waits until an item of another category is gone, so the filter is in effect before
        // sorting.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("抽纸 3 提装")).fetchSemanticsNodes().isEmpty() }
        waitFor("金豆 ↓").performClick()
        // Descending coin price puts the recharge card first and ascending puts the membership
        // card first, judged by position on screen.
        compose.waitUntil(10_000) { before("话费充值 10 元", "视频会员月卡") }
        waitFor("金豆 ↑").performClick()
        compose.waitUntil(10_000) { before("视频会员月卡", "话费充值 10 元") }
        assertEquals(2, vm.uiState.items.size)
    }

    /** 屏幕上 [a] 排在 [b] 之前（先比行，再比列）。 */
    private fun before(a: String, b: String): Boolean {
        // Bounds in root make positions comparable across a grid; equal tops mean the same row.
        val (ra, rb) = listOf(a, b).map { waitFor(it).fetchSemanticsNode().boundsInRoot }
        // For example, two cards with top 100 and lefts 16 and 188 order the left one first.
        return ra.top < rb.top || (ra.top == rb.top && ra.left < rb.left)
    }

    @Test
    fun searchShowsResultsAndKeepsHistory() {
        signIn()
        open("shopSearch")

        waitFor("输入关键词开始搜索")
        // Tapping search before typing adds nothing to history.
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("耳机")
        compose.onNodeWithContentDescription("搜索").performClick()
        waitFor("蓝牙耳机")
        // 空白关键词不进历史
        assertEquals(listOf("耳机"), container.storage.getSearchHistory(AdSession.SearchType.Shop))

        // 再进搜索页：点历史里的词再搜一次；清空后历史为空
        compose.runOnIdle { nav.popBackStack() }
        go("shopSearch")
        // Tapping the history keyword runs the search again.
        waitFor("耳机").performClick()
        waitFor("蓝牙耳机")
        compose.runOnIdle { nav.popBackStack() }
        go("shopSearch")
        waitFor("清空").performClick()
        // The history header disappears once the history is cleared.
        waitFor { compose.onAllNodes(hasText("搜索历史")).fetchSemanticsNodes().isEmpty() }
        assertTrue(container.storage.getSearchHistory(AdSession.SearchType.Shop).isEmpty())
    }

    @Test
    fun searchPageCategoryFiltersTheShop() {
        signIn()
        open("shop")
        waitFor("抽纸 3 提装")

        // 搜索页点分类：回到商城，选中该分类并列出其商品
        compose.onNodeWithContentDescription("搜索商品").performClick()
        waitFor("商品分类")
        waitFor("卡券").performClick()
        waitFor("视频会员月卡")
        // Waits for both the return to the shop route and the other category's items leaving the
        // list.
        waitFor { route == "shop" && compose.onAllNodes(hasText("抽纸 3 提装")).fetchSemanticsNodes().isEmpty() }

        // 顶栏进收货地址与金豆钱包
        compose.onNodeWithContentDescription("收货地址").performClick()
        waitFor("添加发货地址")
        compose.runOnIdle { nav.popBackStack() }
        // The top-bar wallet button navigates to the wallet label.
        compose.onNodeWithContentDescription("金豆钱包").performClick()
        waitFor("金豆钱包页")
    }
}
