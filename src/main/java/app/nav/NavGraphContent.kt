package app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.main.DiscoverScreen
import app.main.MainViewModel

/**
 * Wires DiscoverScreen callbacks to navigation; the two MutableState flags are shared with the
 * caller, so writes here are visible outside.
 */
internal class NavGraphContent(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController,
    private val mainRoutes: Set<String>,
    private val splashDismissed: MutableState<Boolean>,
    private val bannerVisible: MutableState<Boolean>,
) {
    @Composable
    fun composeNavGraph() {
        // Id-based routes go through navigateSafely, archive and inventory may land on a tab when
        // listed in mainRoutes, and the rest navigate directly.
        DiscoverScreen(
            state = mainViewModel.state,
            onStartRefresh = mainViewModel::refresh,
            onOpenWallet = { navController.navigate("wallet") },
            onOpenRedPacketWallet = { navController.navigate("redPacketWallet") },
            onOpenScan = { navController.navigate("scan") },
            onOpenMessages = { navController.navigate("messages") },
            onOpenSignal = { id -> navigateSafely(navController, Routes.messageRoute(id)) },
            onOpenArticle = { id ->
                navigateSafely(
                    navController,
                    Routes.articleRoute(id)
                )
            },
            onOpenArchive = { navigateTabOrRoute(mainRoutes, navController, "encyclopedia") },
            onOpenTasks = { navigateToTabRoute(navController, "tasks") },
            onOpenSignIn = { navController.navigate("signIn") },
            onOpenInviteRewards = { navController.navigate("invite") },
            onOpenInventory = { navigateTabOrRoute(mainRoutes, navController, "shop") },
            onOpenInventoryProduct = { id ->
                navigateSafely(
                    navController,
                    Routes.shopProductRoute(
                        id
                    )
                )
            },
            onClearMessage = mainViewModel::consumeMessage,
            onSync = mainViewModel::silentRefresh,
            onSplashShown = {
                if (isSplashDismissed(splashDismissed) && !isBannerVisible(bannerVisible)) {
                    // The banner turns on only after the splash is dismissed, and only if it is
                    // not already showing, so repeated onSplashShown calls do not set it again.
                    setBannerVisible(bannerVisible, true)
                }
            },
            onTaskClick = { id -> navController.navigate(Routes.taskRoute(id)) },
        )
    }
}
