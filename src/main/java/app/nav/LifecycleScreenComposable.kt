/*
 * Shows the wallet conversion screen as a navigation destination. It gets a WalletViewModel built
 * by ModelFactory, asks it to refresh whenever the lifecycle resumes, and pops the back stack when
 * the screen asks to go back.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import wallet.WalletViewModel

class LifecycleScreenComposable(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val viewModel: WalletViewModel = viewModel(factory = ModelFactory(container))
        // ON_RESUME fires on first display and again after returning from another screen or the
        // background, so the data is refreshed each time.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            viewModel.refresh()
        }
        wallet.ConvertScreen(
            vm = viewModel,
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
