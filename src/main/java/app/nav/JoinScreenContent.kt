/*
 * Hosts the join-by-scan destination: it builds a ScanViewModel from the app container, reads its
 * state and hands it to scanScreen with a method reference for each user event. After a successful
 * join it moves to the team route and removes the scanner from the back stack.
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
import app.ui.scan.ScanViewModel
import app.ui.scan.scanScreen

class JoinScreenContent(
    private val controller: NavHostController,
    private val appContainer: AppContainer
) {

    private fun navigateToTeam(controller: NavHostController) {
        // With inclusive set, scan and every entry above it are popped before team is pushed, for
        // example [home, scan] becomes [home, team], so back from team skips the scanner.
        controller.navigate("team") { popUpTo("scan") { inclusive = true } }
    }

    /**
     * The returned Boolean is dropped by the onBack lambda.
     */
    private fun popBack(controller: NavHostController) = controller.popBackStack()

    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val vm: ScanViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    ScanViewModel(appContainer) as T
            }
        )
        val state = vm.state
        scanScreen(
            state = state,
            onCameraPermission = vm::onCameraPermission,
            onToken = vm::onCode,
            onRawPayload = vm::onCode,
            onRetryPeek = vm::retryPeek,
            onDismissPeek = vm::dismissPeek,
            onConfirmJoin = vm::confirmJoin,
            onJoined = { navigateToTeam(controller) },
            onMessageShown = vm::consumeMessage,
            onBack = { popBack(controller) },
        )
    }
}
