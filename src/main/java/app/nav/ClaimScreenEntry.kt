/*
 * Shows the new-user reward screen for a navigation destination and connects it to an
 * InviteCodeViewModel built from the app container. Content gets the view model through a private
 * factory and passes its state to NewUserRewardScreen. It forwards each user action to a view
 * model method: code edits, showing or cancelling the confirmation, submitting, clearing the
 * message, and refreshing when the celebration fires. Both back and close-after-success pop the
 * controller's back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.invite.InviteCodeViewModel
import app.invite.NewUserRewardScreen

class ClaimScreenEntry(
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A new factory is built on each composition. viewModel only uses it when the current
        // store has no InviteCodeViewModel yet, so an existing instance and its state are kept.
        val factory = ClaimViewModelFactory(container)
        val codeViewModel: InviteCodeViewModel =
            viewModel(InviteCodeViewModel::class, factory = factory)
        val codeState = codeViewModel.state
        NewUserRewardScreen(
            state = codeState,
            onInputChange = codeViewModel::onCodeChanged,
            onSubmitClick = codeViewModel::showConfirm,
            onDismissConfirm = codeViewModel::cancelConfirm,
            onConfirmSubmit = codeViewModel::submitInviteCode,
            onConsumeMessage = codeViewModel::clearMessage,
            onBackClick = {
                controller.popBackStack()
            },
            onCloseSuccess = {
                controller.popBackStack()
            },
            onTriggerCelebration = codeViewModel::refresh,
        )
    }

    // Builds the view model with the app container, ignoring the requested class.
    private class ClaimViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // The unchecked cast holds only because the one caller asks for InviteCodeViewModel.
            // Any other requested class would fail with a ClassCastException where the result is
            // used.
            @Suppress("UNCHECKED_CAST")
            return InviteCodeViewModel(container) as T
        }
    }
}
