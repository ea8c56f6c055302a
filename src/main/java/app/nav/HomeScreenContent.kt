/*
 * Hosts the home destination: it builds a MainViewModel from the app container and wraps a nested
 * navigation graph in a tab scaffold with Home selected. A tab pick is turned into a route name
 * and passed to navigateTab, and an ad action goes to handleNavAction. The tab set and the two
 * mutable flags are handed unchanged to NavGraphContent, so whatever reads or writes them there
 * shares these same state objects.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.main.MainViewModel
import app.ui.components.HouseAdItem
import app.ui.components.NavTab
import app.ui.components.TabScaffold

class HomeScreenContent(
    private val controller: NavHostController,
    private val appContainer: AppContainer,
    private val tabs: Set<NavTab>,
    private val flagState: MutableState<Boolean>,
    private val splashState: MutableState<Boolean>
) {
    /**
     * Maps the tab to its route name first, so navigateTab only ever receives a route string.
     */
    private fun navigateForTab(controller: NavHostController, tab: NavTab) = navigateTab(controller, tabRouteName(tab))

    private fun navigateForAction(controller: NavHostController, action: HouseAdItem) = handleNavAction(controller, action)

    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val vm: MainViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                // Same pattern as the other screens: the requested class and the extras are
                // ignored, and a MainViewModel is always returned.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    MainViewModel(appContainer) as T
            }
        )
        // The arguments are positional: the selected tab, the tab callback, the ad-action
        // callback, and then the trailing content.
        TabScaffold(
            NavTab.Home,
            { destination -> navigateForTab(controller, destination) },
            { action -> navigateForAction(controller, action) },
        ) {
            // A new wrapper is built on each run of this lambda, but it gets the same view model
            // and state references each time.
            NavGraphContent(vm, controller, tabs, flagState, splashState).composeNavGraph()
        }
    }
}
