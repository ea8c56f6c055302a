/*
 * Shows the team screen as a navigation destination by getting a TeamViewModel from
 * GroupViewModelFactory and passing TeamScreen the current state and one callback per user action.
 * Every callback except back is a method reference on the view model, while back pops the
 * navigation stack. Nothing is loaded here; loading and paging happen only when TeamScreen calls
 * onLoad, onLoadMoreMembers or onLoadMoreFunds.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.team.TeamScreen
import app.team.TeamViewModel

class MainScreenComposable(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // viewModel() returns the instance the current ViewModelStoreOwner already holds if there
        // is one, so the factory runs only on first creation and the view model survives
        // recomposition.
        val viewModel: TeamViewModel = viewModel(factory = GroupViewModelFactory(container))
        // Some parameter names differ from the methods they call: onDissolve calls disbandTeam and
        // onPeekJoinInput calls verifyTeamCode, so trace an action by its method reference.
        TeamScreen(
            state = viewModel.getState(),
            onCreateNameChange = viewModel::onCreateNameChange,
            onOpenCreateSheet = viewModel::openCreateSheet,
            onDismissCreateSheet = viewModel::dismissCreateSheet,
            onSubmitCreate = viewModel::createTeam,
            onJoinInputChange = viewModel::onJoinNoChange,
            onOpenJoinSheet = viewModel::openJoinSheet,
            onDismissJoinSheet = viewModel::dismissJoinSheet,
            onPeekJoinInput = viewModel::verifyTeamCode,
            onSubmitJoin = viewModel::joinTeam,
            onOpenInviteSheet = viewModel::openInviteSheet,
            onDismissInviteSheet = viewModel::dismissInviteSheet,
            onRequestExtract = viewModel::requestExtract,
            onDismissExtract = viewModel::dismissExtract,
            onExtractAmountChange = viewModel::onExtractAmountChange,
            onFillExtractMax = viewModel::fillExtractMax,
            onExtract = viewModel::extract,
            onRequestDissolve = viewModel::requestDissolve,
            onDismissDissolveConfirm = viewModel::dismissDissolveConfirm,
            onDissolve = viewModel::disbandTeam,
            onRequestLeave = viewModel::requestLeave,
            onDismissLeaveConfirm = viewModel::dismissLeaveConfirm,
            onLeave = viewModel::leaveTeam,
            onMessageShown = viewModel::clearMessage,
            onBack = { navController.popBackStack() },
            onLoad = viewModel::loadInitialState,
            onLoadMoreMembers = viewModel::loadMoreMembers,
            onLoadMoreFunds = viewModel::loadMoreFunds,
        )
    }
}
