/*
 * Renders the Mine tab. It obtains a TeamViewModel through ViewModelFactory, wraps its content in
 * TabScaffold with Mine selected, and wires each MineContent callback either to a view-model
 * method or to a NavActionsContent route. Tab switches are turned into route names by tabRouteName
 * and sent to navigateTab, and other scaffold items go to handleNavAction. The view model's
 * uiState flows into MineContent, while its refresh, reload, load, checkUpdate and clearMessage
 * methods flow back as callbacks.
 */
package app.nav

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.team.viewmodel.MineContent
import app.team.viewmodel.TeamViewModel
import app.ui.components.NavTab
import app.ui.components.TabScaffold
import app.core.AppContainer

@Composable
internal fun NavHostContent(
    controller: NavHostController,
    container: AppContainer,
    tabs: Set<NavTab>
) {
    // viewModel keeps the instance in the current ViewModelStoreOwner, so the factory is asked to
    // build a TeamViewModel only when none is stored yet; later recompositions reuse the stored
    // one.
    val vm: TeamViewModel = viewModel(factory = ViewModelFactory(container))
    TabScaffold(
        NavTab.Mine,
        { tab -> navigateTab(controller, tabRouteName(tab)) },
        { item -> handleNavAction(controller, item) }
    ) {
        MineContent(
            state = vm.uiState,
            onRefresh = vm::refresh,
            onSilentRefresh = vm::reload,
            onLoadUpdate = vm::load,
            onWallet = { NavActionsContent.navigateToWallet(controller) },
            onRedPacketWallet = { NavActionsContent.navigateToRedPacketWallet(controller) },
            onWithdraw = { NavActionsContent.navigateToWithdraw(controller) },
            onWithdrawRecords = { NavActionsContent.navigateToWithdrawRecords(controller) },
            onConvert = { NavActionsContent.navigateToConvert(controller) },
            onTeam = { NavActionsContent.navigateToTeam(controller) },
            onShop = { NavActionsContent.navigateToShop(tabs, controller) },
            onEnrollments = { NavActionsContent.navigateToEnrollments(controller) },
            onMessages = { NavActionsContent.navigateToMessages(controller) },
            onFeedback = { NavActionsContent.navigateToFeedback(controller) },
            onBindPhone = { NavActionsContent.navigateToBindPhone(controller) },
            onSettings = { NavActionsContent.navigateToSettings(controller) },
            onCheckUpdate = vm::checkUpdate,
            onNewUserReward = { NavActionsContent.navigateToNewUserReward(controller) },
            onProfileEdit = { NavActionsContent.navigateToProfileEdit(controller) },
            onConsumeStartMessage = vm::clearMessage,
            onSignIn = { NavActionsContent.navigateToSignIn(tabs, controller) },
            onShopOrders = { NavActionsContent.navigateToShopOrders(controller) },
            onInvite = { NavActionsContent.navigateToInvite(tabs, controller) },
            onReplayGuide = { controller.navigateSafe(Routes.guideRoute(replay = true)) },
        )
    }
}
