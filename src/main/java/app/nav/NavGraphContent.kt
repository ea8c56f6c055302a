/*
 * Connects the discover screen's callbacks to navigation and to the main view model. Plain
 * destinations go straight to navController.navigate with a fixed route string, and id-bearing
 * ones build their route through Routes. The encyclopedia, shop and tasks entries go through
 * navigateModule or navigateTab instead. Refresh, sync and message clearing pass through to the
 * view model. Both MutableState flags belong to the caller, so a write here is seen wherever they
 * are read.
 */
package app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.ui.components.NavTab
import app.main.DiscoverScreen
import app.main.MainViewModel

internal class NavGraphContent(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController,
    private val mainRoutes: Set<NavTab>,
    private val splashDismissed: MutableState<Boolean>,
    private val bannerVisible: MutableState<Boolean>,
) {
    @Composable
    fun composeNavGraph() {
        DiscoverScreen(
            state = mainViewModel.state,
            onRefresh = mainViewModel::startRefresh,
            onOpenWallet = { navController.navigate("wallet") },
            onOpenRedPacket = { navController.navigate("redPacketWallet") },
            onOpenScan = { navController.navigate("scan") },
            onOpenMessages = { navController.navigate("messages") },
            onOpenMessage = { id -> navController.navigateSafe(Routes.messageRoute(id)) },
            onOpenArticle = { id ->
                navController.navigateSafe(
                    Routes.articleRoute(id)
                )
            },
            onOpenEncyclopedia = { navigateModule(mainRoutes, navController, "encyclopedia") },
            onOpenTasks = { navigateTab(navController, "tasks") },
            onOpenSignIn = { navController.navigate("signIn") },
            onOpenInvite = { navController.navigate("invite") },
            onOpenShop = { navigateModule(mainRoutes, navController, "shop") },
            onOpenProduct = { id ->
                navController.navigateSafe(
                    Routes.shopProductRoute(
                        id
                    )
                )
            },
            onConsumeMessage = mainViewModel::clearMessage,
            onSilentRefresh = mainViewModel::startSync,
            onCoachReady = {
                if (splashDismissed.value && !bannerVisible.value) {
                    // If the coach reports ready before the splash is dismissed, nothing is
                    // recorded, so the banner turns on only if this callback fires again
                    // afterwards.
                    bannerVisible.value = true
                }
            },
            onOpenTask = { id -> navController.navigate(Routes.taskRoute(id)) },
        )
    }
}
