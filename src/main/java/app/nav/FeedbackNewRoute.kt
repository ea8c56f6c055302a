/*
 * Hosts the new-feedback form in a navigation destination. It builds a view model from the app
 * container, passes its state to the form screen, and wires each screen callback to a view-model
 * action or a navigation step. Creating an entry replaces the form with that entry's detail
 * destination. Going back pops the form with its state saved.
 */
package app.nav

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.feedback.FeedbackNewScreen
import app.feedback.FeedbackViewModel3

internal class FeedbackNewRoute(
    private val context: Context,
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun renderFeedback(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The factory ignores the requested class and the extras and always returns
        // FeedbackViewModel3. The unchecked cast holds only because the viewModel call below asks
        // for that type.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return FeedbackViewModel3(container) as T
            }
        }
        // The instance is scoped to the current view-model store owner. Recompositions reuse it,
        // and the factory runs only when no instance exists yet.
        val vm: FeedbackViewModel3 = viewModel(factory = factory)
        FeedbackNewScreen(
            state = vm.state,
            onSelectCategory = vm::setCategory,
            onContentChange = vm::setMessage,
            onAddImage = { uri -> attachImage(vm, context, uri) },
            onRemoveImage = vm::removeItem,
            onSubmit = vm::submit,
            onRetryCategories = vm::loadCategories,
            onConsumeMessage = vm::clearSendError,
            onCreated = { id -> navigateToDetailWithId(controller, id) },
            onBack = { popToFeedbackNew(controller) },
        )
    }

    companion object {
        /**
         * Supplies the route's Context to addScreenshot, because the screen's callback carries
         * only the Uri.
         */
        private fun attachImage(vm: FeedbackViewModel3, context: Context, uri: Uri) {
            vm.addScreenshot(context, uri)
        }

        // Opens the created entry and drops the form from the back stack.
        private fun navigateToDetailWithId(controller: NavHostController, id: String) {
            controller.navigate(Routes.feedbackRoute(id)) {
                // inclusive removes the feedbackNew entry itself along with anything above it, so
                // Back from the new detail skips the form.
                popUpTo("feedbackNew") {
                    inclusive = true
                }
            }
        }

        private fun popToFeedbackNew(controller: NavHostController) {
            // saveState keeps the popped form's state, so the list route's navigate with
            // restoreState can bring it back. If feedbackNew is not on the stack, nothing is
            // popped.
            controller.popBackStack("feedbackNew", inclusive = true, saveState = true)
        }

    }
}
