/*
 * Shows the splash route, using a SplashViewModel kept in the current ViewModelStoreOwner and
 * built from the app container. Its state and actions go to SplashScreen, while exit and
 * completion go to the caller's onSkip and onFinished lambdas.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import app.core.AppContainer
import app.splash.SplashScreen
import app.splash.SplashViewModel

internal class SplashRouteContent(
    private val onSkip: () -> Unit,
    private val appContainer: AppContainer,
    private val onFinished: () -> Unit,
) {
    @Composable
    fun composeSplash(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Ignores modelClass and extras and always builds a SplashViewModel, so the unchecked cast
        // holds only because the viewModel call below asks for that type.
        val vmFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                SplashViewModel(appContainer) as T
        }
        val owner = LocalViewModelStoreOwner.current
        // The owner hands back its stored instance on later recompositions, so the factory runs
        // only on first creation. A missing owner throws IllegalStateException with the given
        // message.
        val vm: SplashViewModel = viewModel(
            viewModelStoreOwner = checkNotNull(owner) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" },
            factory = vmFactory,
        )
        val splashState = vm.state
        // Where startup leads (home or the guide) is decided by AppNav's onFinished.
        SplashScreen(
            state = splashState,
            onAgree = vm::restorePreferences,
            onExitApp = onSkip,
            onShowSplash = vm::renderAd,
            onSplashShown = vm::resetState,
            onReady = onFinished,
            onRetry = vm::loadSplash,
            onConsumeMessage = vm::clearMessage,
        )
    }
}
