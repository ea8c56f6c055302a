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
import app.feedback.FeedbackNewViewModel
import app.feedback.FeedbackScreens
import d7.IdCodec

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
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return FeedbackNewViewModel(container) as T
            }
        }
        // Scoped to this back stack entry, so the draft survives recomposition and configuration
        // changes until the entry is popped.
        val vm: FeedbackNewViewModel = viewModel(factory = factory)
        FeedbackScreens.feedbackNewScreen(
            state = vm.state,
            onCategoryChange = vm::selectCategory,
            onContentChange = vm::onContentChange,
            onAttachImage = { uri -> attachImage(vm, context, uri) },
            onRemoveImage = vm::removeImage,
            onSubmit = vm::submit,
            onLoadCategories = vm::loadCategories,
            onConsumeMessage = vm::consumeMessage,
            onOpenDetail = { id -> navigateToDetailWithId(controller, id) },
            onOpenList = { popToFeedbackNew(controller) },
        )
    }

    companion object {
        /**
         * The context is passed through so the view model can read the image behind the uri.
         */
        private fun attachImage(vm: FeedbackNewViewModel, context: Context, uri: Uri) {
            vm.addScreenshot(context, uri)
        }

        // Opens the created entry and drops the form from the back stack.
        private fun navigateToDetailWithId(controller: NavHostController, id: String) {
            // inclusive also removes the form entry, so Back from the detail screen skips the
            // submitted form.
            controller.navigateWithId(IdCodec.encode(id)) {
                popUpTo("feedbackNew") {
                    inclusive = true
                }
            }
        }

        private fun popToFeedbackNew(controller: NavHostController) {
            // Removes the form entry itself while saving its state, so a later navigate with
            // restoreState can bring the draft back.
            controller.popBackStack("feedbackNew", inclusive = true, saveState = true)
        }

    }
}
