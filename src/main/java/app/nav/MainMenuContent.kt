/*
 * Connects the task list screen to SignInViewModel and the navigation controller. Data actions go
 * straight to view model methods by reference. Navigation actions go through small private
 * helpers, and most of them navigate to a fixed route string. The detail route is built from the
 * task id and opened with navigateSafe, and the encyclopedia is reached through navigateModule
 * with the tab set.
 */
package app.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.ui.components.NavTab
import app.ui.task.SignInViewModel
import app.ui.task.TaskListScreen

/**
 * 任务清单页（[TaskListScreen]）：把清单的各个回调接到视图模型与导航。
 */
@Composable
internal fun MainMenuContent(
    signInViewModel: SignInViewModel,
    controller: NavHostController,
    tabs: Set<NavTab>,
) {
    TaskListScreen(
        state = signInViewModel.state,
        onSelectScope = signInViewModel::load,
        onLoadMore = signInViewModel::loadMore,
        onRefresh = signInViewModel::reload,
        onOpenTask = { task -> navigateToDetail(controller, task.id) },
        onOpenEnrollments = { navigateToEnrollments(controller) },
        onRetry = { loadCurrentPage(signInViewModel) },
        onOpenSignIn = { navigateToSignIn(controller) },
        onSign = signInViewModel::checkIn,
        onOpenEncyclopedia = { navigateToEncyclopedia(tabs, controller) },
        onOpenInvite = { navigateToInvite(controller) },
        onOpenWallet = { navigateToWallet(controller) },
        onPlayReward = signInViewModel::watchRewardVideo,
        onConsumeMessage = signInViewModel::clearMessage,
        onResumeRefresh = signInViewModel::loadAccount,
        onOpenRewardVideo = { navigateToRewardVideo(controller) },
    )
}

/** 打开参与记录页。 */
private fun navigateToEnrollments(controller: NavHostController): Unit {
    controller.navigate("enrollments")
}

/** 按当前状态中的索引重新加载。 */
private fun loadCurrentPage(signInViewModel: SignInViewModel): Unit {
    // Retry reloads with the scope index already held in state, so a failed load is repeated for
    // the same scope instead of returning to a default one.
    signInViewModel.load(signInViewModel.state.scopeIndex)
}

/** 打开签到页。 */
private fun navigateToSignIn(controller: NavHostController): Unit {
    controller.navigate("signIn")
}

/** 经由标签集合导航到百科页。 */
private fun navigateToEncyclopedia(tabs: Set<NavTab>, controller: NavHostController): Unit {
    // Unlike the other helpers, this one hands the tab set to navigateModule, so how the
    // encyclopedia is opened depends on that function and the tabs passed in.
    navigateModule(tabs, controller, "encyclopedia")
}

/** 打开邀请页。 */
private fun navigateToInvite(controller: NavHostController): Unit {
    controller.navigate("invite")
}

/** 打开钱包页。 */
private fun navigateToWallet(controller: NavHostController): Unit {
    controller.navigate("wallet")
}

/** 打开激励视频页。 */
private fun navigateToRewardVideo(controller: NavHostController): Unit {
    controller.navigate("rewardVideo")
}

/** 由 id 生成路由并打开详情页。 */
private fun navigateToDetail(controller: NavHostController, id: String): Unit {
    // The route is built by Routes.taskRoute from the id and opened with navigateSafe rather than
    // a plain navigate call.
    controller.navigateSafe(Routes.taskRoute(id))
}
