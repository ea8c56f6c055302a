/*
 * Renders the invite destination. It gets a NewUserRewardViewModel built from the AppContainer,
 * reloads it each time the screen resumes, and hands its state and actions to InviteScreen. The
 * screen's navigation callbacks go through private top-level helpers that open the "inviteDetail"
 * or "bindPhone" routes or pop the back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.invite.InviteScreen
import app.invite.NewUserRewardViewModel

/**
 * Invite destination content.
 */
internal class InviteNavGraphContent(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    /**
     * Wires each InviteScreen callback either to a view model method or to a navigation helper
     * bound to the held navController.
     */
    @Composable
    fun drawInviteScreen(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // The factory runs only when the current ViewModelStoreOwner has no NewUserRewardViewModel
        // yet, so one instance outlives recompositions. It builds that type whatever modelClass is
        // requested.
        val vm: NewUserRewardViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    NewUserRewardViewModel(container) as T
            }
        )
        // Reload on every resume, so the bind state is fresh after returning from bindPhone
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }
        val state = vm.state
        // onRetry calls the same load used by the resume effect, so a manual retry and a return to
        // the screen reload the same way.
        InviteScreen(
            state = state,
            onApply = vm::applyInvite,
            onOpenDetail = { navigateToInviteDetail(navController) },
            onOpenBindPhone = { navigateToBindPhone(navController) },
            onBack = { popBackFromInvite(navController) },
            onRetry = vm::load
        )
    }
}

private fun navigateToInviteDetail(navController: NavHostController) = navController.navigate("inviteDetail")

private fun navigateToBindPhone(navController: NavHostController) = navController.navigate("bindPhone")

/**
 * popBackStack returns whether an entry was removed, and the callers here drop that value.
 */
private fun popBackFromInvite(navController: NavHostController) = navController.popBackStack()
