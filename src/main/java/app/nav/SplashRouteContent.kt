package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.splash.SplashContent
import app.splash.SplashViewModel

internal class SplashRouteContent(
    private val onSkip: () -> Unit,
    private val appContainer: AppContainer,
    private val navController: NavHostController,
) {
    @Composable
    fun composeSplash(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The factory ignores modelClass and always builds a SplashViewModel from appContainer, so
        // it is only valid for the SplashViewModel request just below.
        val vmFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                SplashViewModel(appContainer) as T
        }
        // viewModel() scopes the instance to this owner, so recomposition reuses the same
        // SplashViewModel instead of calling the factory again.
        val owner = LocalViewModelStoreOwner.current
        // Fails fast with a clear message when composed outside any ViewModelStoreOwner.
        val vm: SplashViewModel = viewModel(
            viewModelStoreOwner = checkNotNull(owner) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" },
            factory = vmFactory,
        )
        val splashState = vm.state
        // Login state is read when onNavigateNext runs, not at composition, so the target reflects
        // storage at that moment.
        SplashContent(
            state = splashState,
            onAgreeAgreements = vm::agreeAgreements,
            onSkip = onSkip,
            onShowSplash = vm::showSplash,
            onFinishSplash = vm::finishSplash,
            onNavigateNext = {
                val home = if (appContainer.storage.isLoggedIn()) "home" else Routes.loginRoute()
                navController.navigate(home) { popUpTo("splash") { inclusive = true } }
            },
            onBootstrap = vm::bootstrap,
            onConsumeMessage = vm::consumeMessage,
        )
    }
}
