/*
 * Hosts the bind-state destination: a composable entry point builds a RealNameViewModel through a
 * local factory that captures the app container, reloads it on each resume, and passes it to
 * bindStateScreen. The screen's back and bind-phone callbacks turn into navigation calls on the
 * held controller.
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
import app.realname.RealNameViewModel
import app.ui.bindstate.bindStateScreen

class BindStateScreenContent(
    private val controller: NavHostController,
    private val appContainer: AppContainer
) {

    /**
     * Runs from the resume effect, so the load also happens on first display, because a screen
     * resumes after it is created.
     */
    private fun refresh(viewModel: RealNameViewModel) {
        viewModel.load()
    }

    /**
     * Returns whether an entry was popped, but the onBack lambda discards that Boolean.
     */
    private fun popBack(controller: NavHostController) = controller.popBackStack()

    /**
     * Pushes bindPhone on top of this entry without popping it, so coming back resumes this screen
     * and triggers another reload.
     */
    private fun navigateToBindPhone(controller: NavHostController) = controller.navigate("bindPhone")

    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // viewModel() keeps the instance in the nearest ViewModelStoreOwner, so the factory runs
        // only when no instance exists yet, and recompositions reuse it.
        val vm: RealNameViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                // The factory ignores modelClass and extras and always builds RealNameViewModel
                // from appContainer.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    RealNameViewModel(appContainer) as T
            }
        )
        // Reload the bind state every time the screen is resumed
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { refresh(vm) }
        bindStateScreen(
            vm = vm,
            onBack = { popBack(controller) },
            onBindPhone = { navigateToBindPhone(controller) },
        )
    }
}
