/*
 * Shows the wallet transaction list for the wallet type given by the entry's "pocket" argument.
 * The red-packet type is blocked by a placeholder when the Withdraw switch is off. Otherwise a
 * WalletViewModel2 built from the container and the type backs WalletTxScreen, whose callbacks
 * send filter changes, paging and retries back into that view model.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.locals.AppLocals
import app.model.FeatureType
import app.ui.components.FeatureUnavailable
import app.ui.components.NavTab
import wallet.CurrencyType
import wallet.WalletTxScreen
import wallet.WalletViewModel2
import wallet.filters

/**
 * 钱包流水路由内容（按 pocket 参数区分钱包类型，红包钱包受提现开关约束）
 */
internal class RedPacketRoute(
    private val controller: NavHostController,
    private val set: Set<NavTab>,
    private val container: AppContainer,
) {
    @Composable
    fun renderContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val type = CurrencyType.fromKey(entry.arguments?.getString("pocket"))
        // Only the red-packet type checks the switch, so other types render even while Withdraw is
        // off. Returning early also means no view model is built for a blocked entry.
        if (type == CurrencyType.RED_PACKET && !AppLocals.appContext.current.isEnabled(FeatureType.Withdraw)) {
            FeatureUnavailable { popBackFromGuard(controller) }
            return
        }
        val viewModel: WalletViewModel2 = viewModel(factory = LoadViewModelFactory(container, type))
        val state = viewModel.currentState
        // A filter is mapped to its position in type.filters(). A filter missing from that list
        // reaches loadPage as -1 from indexOf.
        WalletTxScreen(
            state = state,
            onSelectPocket = { navigateToEncyclopedia(set, controller) },
            onSelectFilter = { filter -> viewModel.loadPage(type.filters().indexOf(filter)) },
            onLoadMore = viewModel::loadMore,
            onBack = { popBackFromRoute(controller) },
            onRetry = { reloadState(viewModel) },
        )
    }

    private fun popBackFromRoute(controller: NavHostController) {
        controller.popBackStack()
    }

    // 按当前筛选项重新加载
    private fun reloadState(vm: WalletViewModel2) {
        // Retry reuses the filter index already held in state, so it reloads the current filter
        // instead of resetting it.
        vm.loadPage(vm.currentState.filterIndex)
    }

    private fun navigateToEncyclopedia(set: Set<NavTab>, controller: NavHostController) {
        navigateModule(set, controller, "encyclopedia")
    }

    private fun popBackFromGuard(controller: NavHostController) {
        controller.popBackStack()
    }
}
