/*
 * Shows the task detail screen for the id taken from the back-stack entry's arguments. Each screen
 * callback is wired to the detail view model or to the navigation controller. Landing URLs open in
 * an external activity, and a failure to start it becomes a user message instead of an exception.
 */
package app.nav

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.components.MessageHolder
import app.ui.task.EnrollmentDetailViewModel
import app.ui.task.TaskDetailScreen

/**
 * 任务详情路由：以参数 id 为键创建详情视图模型，并把详情页的回调接到导航与外部页面。
 */
@Composable
internal fun DetailRouteContent2(
    entry: NavBackStackEntry,
    controller: NavHostController,
    context: Context,
    messages: MessageHolder,
    container: AppContainer,
) {
    val id = entry.arguments?.getString("id").orEmpty()
    // Using the id as the key gives each task its own view model in the current
    // ViewModelStoreOwner, so moving to another id creates a new instance instead of reusing the
    // previous task's state.
    val detailVm = viewModel<EnrollmentDetailViewModel>(key = id, factory = BindViewModelFactory(container, id))
    val state = detailVm.state
    TaskDetailScreen(
        state = state,
        onBack = { controller.popBackStack() },
        onRetry = detailVm::loadDetail,
        onEnroll = detailVm::submit,
        onOpenBindPhone = { controller.navigate("bindPhone") },
        onOpenEnrollments = { controller.navigate("enrollments") },
        onOpenLanding = { url ->
            runCatching {
                // runCatching turns any exception from starting the activity, such as no app being
                // able to handle the URL, into the message below.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }.onFailure {
                messages.show("打不开任务页面，请稍后重试")
            }
        },
        onDismissSheet = detailVm::dismissEnrolledSheet,
        onDismissBindWall = detailVm::dismissBindWall,
        onReturnFromBind = detailVm::onBindWallDismissed,
        onConsumeMessage = detailVm::clearSubmitMsg,
    )
}
