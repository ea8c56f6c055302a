/*
 * Runs each task-area flow through the real navigation wiring, AdApp's container and a backend
 * that RouteHost starts fresh for every test. open builds a NavHost whose stack starts at the
 * tasks menu, maps each task route to its wiring composable, and then navigates to the requested
 * route. Tests usually set up state through container services such as bindPhone and enrollTask,
 * act by tapping the UI, and then read results back from those services or from messages, the
 * MessageHolder every screen writes to. RouteHost logs in a guest by default, so tests that need a
 * full account call bindPhone first.
 */
package app.nav

import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.composable
import app.checkin.CheckInViewModel
import app.ui.components.NavTab
import app.ui.task.SignInViewModel
import dates.DateFormats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.RouteHost
import testing.ok

/** 任务区各路由：经 app/nav 的接线、AdApp 的 AppContainer 与后端替身走完每个任务。 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TaskRoutesTest : RouteHost() {
    /**
     * Every route is pushed on top of the tasks menu; open("tasks") therefore stacks a second
     * tasks entry above the start one.
     */
    private fun open(route: String) = host(route, start = "tasks") {
        composable("tasks") {
            val vm = viewModel { SignInViewModel(container) }
            MainMenuContent(vm, nav, setOf(NavTab.Home, NavTab.Task, NavTab.Mine))
        }
        composable("rewardVideo") { RewardRouteContent(nav, container).renderContent(this, it) }
        composable("signIn") { with(DetailRoute(nav, container)) { Content(it) } }
        composable("task/{id}") { DetailRouteContent2(it, nav, LocalContext.current, messages, container) }
        composable("enrollments") { OrdersScreenContent(container, nav)(this, it) }
        composable("enrollment/{id}") { DetailRouteContent3(container, nav)(this, it) }
        // A plain text page is enough here, because the guest test only checks that the route
        // changes.
        composable("bindPhone") { Text("绑定手机号页") }
    }

    private fun click(text: String) {
        // Requiring a click action skips plain labels that carry the same text, and index 0 picks
        // the first matching button in tree order.
        waitFor { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()
    }

    /**
     * Finds a task through the service by its exact title; single throws if zero or several tasks
     * have that title.
     */
    private fun task(title: String) = ok { container.taskService.listTasks() }.items.single { it.title == title }

    @Test
    fun enrollInATaskThenOpenAndCancelItFromEnrollments() {
        bindPhone("13800002222")
        open("task/${task("关注公众号").id}")
        click("确认要求并报名")
        waitForText("报名成功")
        click("查看我的报名")
        waitFor { nav.currentDestination?.route == "enrollments" }
        waitForText("关注公众号")
        assertEquals("ENROLLED", ok { container.taskService.listEnrollments() }.items.single().status)

        click("关注公众号")
        waitFor { route == "enrollment/{id}" }
        waitForText("关注并截图")
        click("取消报名")
        waitForText("取消后将释放名额")
        // The confirmation repeats the "取消报名" label, and the test relies on the dialog's button
        // being the last clickable match.
        compose.onAllNodes(hasText("取消报名") and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        // The status is polled because the cancellation reaches the service asynchronously after
        // the tap.
        waitFor { ok { container.taskService.listEnrollments() }.items.single().status == "CANCELED" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadAScreenshotAndSubmitTheStage() {
        bindPhone("13800002222")
        ok { container.taskService.enrollTask(task("关注公众号").id) }
        val enrollment = ok { container.taskService.listEnrollments() }.items.single()
        // picked is what the test registry hands back when the screen launches its picker, so
        // "选择截图" receives this PNG at once.
        picked = pngUri()

        open("enrollment/${enrollment.id}")
        click("提交材料")
        // The first submit has no screenshot yet, so it must be refused with a message that names
        // the missing field.
        waitFor { messages.message == "请按要求填写或上传：关注截图" }
        click("选择截图")
        waitFor { messages.message == "截图已上传" }
        click("提交材料")
        waitFor { messages.message == "提交成功" }
        val stage = ok { container.taskService.getEnrollment(enrollment.id) }.stages.single()
        assertEquals("SUBMITTED", stage.status)
        // One stage, one submission and one evidence entry holding exactly one image: the single
        // PNG that was uploaded.
        assertEquals(1, stage.submissions.single().evidence.single().images.size)
        waitForText("等待验收")
    }

    @Test
    fun taskCenterFiltersByScopeAndItsSignInTileSignsDirectly() {
        bindPhone("13800002222")
        ok { container.taskService.enrollTask(task("关注公众号").id) }
        open("tasks")
        waitForText("新人试玩：下载并注册")
        click("我的报名")
        // The "我的报名" scope hides tasks without an enrollment, so the new-user task disappears
        // while the enrolled one stays.
        waitFor { compose.onAllNodesWithText("新人试玩：下载并注册").fetchSemanticsNodes().isEmpty() }
        waitForText("关注公众号")

        click("去签到")
        waitForText("今天已签到")
        assertTrue(ok { container.signInService.querySignIn() }.signedToday)
        // The route is still "tasks", which shows the sign-in tile signed in place without
        // navigating.
        assertEquals("tasks", nav.currentDestination?.route)
    }

    @Test
    fun cancelAnEnrollmentOnlyAfterConfirming() {
        bindPhone("13800002222")
        ok { container.taskService.enrollTask(task("关注公众号").id) }
        open("enrollments")
        click("撤回报名")
        waitForText("撤回后名额立即释放")
        click("取消")
        // Dismissing the dialog with "取消" must leave the enrollment untouched.
        assertEquals("ENROLLED", ok { container.taskService.listEnrollments() }.items.single().status)

        click("撤回报名")
        waitForText("撤回后名额立即释放")
        // The dialog reuses the "撤回报名" label, so the last clickable match is the one tapped.
        compose.onAllNodes(hasText("撤回报名") and hasClickAction()).fetchSemanticsNodes().size.let { n ->
            compose.onAllNodes(hasText("撤回报名") and hasClickAction())[n - 1].performClick()
        }
        waitFor { messages.message == "已撤回报名，名额已释放" }
        assertEquals("CANCELED", ok { container.taskService.listEnrollments() }.items.single().status)
    }

    @Test
    fun guestEnrollShowsTheBindPhoneWall() {
        // No bindPhone here, so the user stays a guest.
        open("task/${task("关注公众号").id}")
        click("确认要求并报名")
        click("绑定手机号后再报名")
        waitFor { nav.currentDestination?.route == "bindPhone" }
        // Following the wall must create no enrollment.
        assertTrue(ok { container.taskService.listEnrollments() }.items.isEmpty())
    }

    @Test
    fun watchARewardVideoForCoinsUntilTheDailyLimit() {
        open("tasks")
        click("激励视频")
        waitForText("0 / 10 次")
        val before = balance()
        click("观看激励视频")
        waitFor { messages.message == "奖励发放中，稍后到账" }
        // A single watch credits 50 coins, measured against the balance read just before it.
        assertEquals(before + 50, balance())
        // 同一广告位两次观看之间有间隔
        waitForText("两次观看之间要隔一会儿，稍后再来")

        // The one real watch plus nine recorded shows makes 10, so after the refresh the counter
        // reads "10 / 10" and the button is disabled.
        repeat(9) { container.storage.recordShown("reward_task") }
        click("刷新可用视频")
        waitForText("今天的次数已经用完了，明天再来")
        waitForText("10 / 10 次")
        compose.onNode(hasText("观看激励视频") and hasClickAction()).assertIsNotEnabled()
        // The recorded shows credit nothing, so the balance is still before + 50.
        assertEquals(before + 50, balance())
    }

    @Test
    fun signInCreditsCoinsAndMarksTheCalendarAndRefusesADisallowedMakeUp() {
        open("signIn")
        click("立即签到")
        waitForText("今日已签到")
        val status = ok { container.signInService.querySignIn() }
        assertTrue(status.signedToday)
        // The balance equals todayReward, meaning the sign-in reward is the only credit this
        // account has received.
        assertEquals(status.todayReward, balance())
        // Today's calendar cell is found by formatting the current time with DateFormats; single
        // fails if the calendar lacks today.
        val today = ok { container.signInService.fetchCalendar() }.days.single { it.date == DateFormats.formatMillisAsDate() }
        assertTrue(today.isSigned)
        waitForText("✓")

        // 今天不能补签：接线里的补签回调把服务端的拒绝显示出来
        val vm = ViewModelProvider(nav.currentBackStackEntry!!)[CheckInViewModel::class.java]
        compose.runOnUiThread { MakeupRef(vm)(today.date) }
        waitFor { messages.message == "只能补签本月之前的日子" }
        // The refused make-up must not change the balance.
        assertEquals(status.todayReward, balance())
    }
}
