/*
 * Builds the feedback detail destination from the back-stack entry's "id" argument. It gets a
 * FeedbackViewModel through a custom factory and refreshes the ticket on resume. It then wires the
 * detail screen's callbacks to that view model and the navigation controller.
 */
package app.nav

import android.content.Context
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
import app.feedback.FeedbackDetailScreen
import app.feedback.FeedbackViewModel

class FeedbackScreen(
    private val context: Context,
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing arguments or a missing "id" become an empty string, which is still passed to the
        // view model.
        val id = entry.arguments?.getString("id").orEmpty()
        val viewModel: FeedbackViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                // The factory ignores modelClass and extras and always builds a FeedbackViewModel,
                // so the unchecked cast holds only because this call requests that type.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    FeedbackViewModel(container, id) as T
            },
        )
        // Runs on each ON_RESUME, for example after returning from another destination; the
        // loading check skips a refresh while one is still in progress.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            if (!viewModel.state.loading) {
                viewModel.refreshTicket()
            }
        }
        FeedbackDetailScreen(
            state = viewModel.state,
            onSend = viewModel::sendReply,
            onUploadShot = { viewModel.readAttachment(context, it) },
            onConsumeSendError = viewModel::clearError,
            onRetry = viewModel::refreshTicket,
            onBack = { controller.popBackStack() },
            onNewFeedback = { controller.navigate("feedbackNew") },
        )
    }
}
