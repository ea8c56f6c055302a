/*
 * Hosts the app's navigation: one NavHost declares every route and is wrapped in composition
 * locals for the nav bar metrics, the message holder, the online flag, the image cache and the
 * coach-mark targets. An animated offline banner sits above the host, and the message host, coin
 * burst, coach-mark overlay and update dialog are layered over it. Helpers decide how a route is
 * reached: visible tabs switch with saved and restored stacks, other routes are pushed, and
 * transitions fade for tab changes and slide for pushes. Every launch starts at splash, which
 * hands off to home or the guide.
 */
package app.nav

import android.app.Activity
import android.util.Log
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.guide.CoachMarkOverlay
import app.guide.CoachTargets
import app.guide.LocalCoachTargets
import app.theme.AppAnimation
import app.theme.AppTheme
import app.ui.components.AppMessageHost
import app.ui.components.TabScaffold
import app.ui.components.LocalAppMessage
import app.ui.components.LocalNavBarMetrics
import app.ui.components.LocalTappableSource
import app.ui.components.MessageHolder
import app.ui.components.HouseAdItem
import app.ui.components.NavActionType
import app.ui.components.NavBarMetrics
import app.ui.components.NavTab
import app.ui.components.CoinBurstHost
import app.ui.components.tabForKey
import app.core.LocalContainer
import app.ui.locals.LocalIsOnline
import app.ui.locals.LocalAppUiConfig
import app.ui.task.SignInViewModel
import app.ui.update.UpdateDialog
import wallet.CurrencyType

/**
 * Read only by isTabSwitch; unlike tabRoutes it includes splash, so leaving the splash fades
 * instead of sliding.
 */
private val mainRoutes = setOf("splash", "home", "tasks", "mine")

/**
 * Internal so other files can share the same set; it decides which back stack entries count as the
 * tab to return to in navigateTab.
 */
internal val tabRoutes = setOf("home", "tasks", "mine")

/**
 * onSplashDone runs when splash finishes, just before the route change to home or the guide; by
 * default it does nothing.
 */
@Composable
fun AppNav(onSplashDone: () -> Unit = {}) {
    val container = LocalContainer.current
    val context = LocalContext.current
    val nav = rememberNavController()
    // One holder for the lifetime of AppNav: it is provided as LocalAppMessage, drawn by
    // AppMessageHost and handed directly to the task detail route, so every screen posts into the
    // same holder.
    val messageHolder = remember { MessageHolder() }
    // Collected with the lifecycle, so updates are only gathered while the host is at least
    // started.
    val online by container.networkStatus.isOnline.collectAsStateWithLifecycle()
    // A null online value means the state is not known yet, and it is not treated as offline. Only
    // an explicit false shows the banner.
    val offline = online == false
    // Read from the config on each composition, so a config change updates the tabs and the
    // transition rules without rebuilding the host.
    val tabs = LocalAppUiConfig.current.tabs
    // Only the config keys home, task and mine can become bottom tabs. The config key "task" maps
    // to the route "tasks" through tabForKey and tabRouteName.
    val visibleTabs = tabs.filter { it.visible && it.key in setOf("home", "task", "mine") }.mapNotNull { tabForKey(it.key) }.toSet()
    // These are route names, not tabs, because transitions compare destination routes: with home
    // and task visible, the set is home and tasks.
    val bottomTabRoutes = visibleTabs.map(::tabRouteName).toSet()
    // Coach marks are pending until storage records the guide as done. Finishing the guide route
    // also sets this back to true, so replaying the guide brings the marks back.
    val guidePending = remember { mutableStateOf(!container.storage.guideDone) }
    // Starts false and is handed only to the home route; the overlay below is drawn only while it
    // is true.
    val showGuide = remember { mutableStateOf(false) }
    // One instance is shared by the overlay and, through LocalCoachTargets, by the screens, and it
    // is kept across navigation.
    val coachTargets = remember { CoachTargets() }
    // This starts as false, so the first composition never shows the restored message. It only
    // appears after a real offline to online change.
    val prevOffline = remember { mutableStateOf(false) }
    // Keyed on offline, so it runs on the first composition and then once per change of the flag.
    LaunchedEffect(offline) {
        // This fires only when the state goes from offline back to online. Going offline shows the
        // banner instead.
        if (prevOffline.value && !offline) messageHolder.show("网络已恢复")
        // Stored after the check, so the next run compares against the previous state.
        prevOffline.value = offline
    }
    // This is the state of the top entry; reading its value below makes AppNav recompose on every
    // navigation.
    val backStack = nav.currentBackStackEntryAsState()
    // Keyed on the current back stack entry, so every change of destination gets fresh metrics,
    // and the bar offset starts again from zero on each screen.
    val navBar = remember(backStack.value) { NavBarMetrics() }
    // Accumulates the scrolled distance so the bottom bar can follow the content.
    val navBarScrollConnection =
        remember(navBar) {
            // Recreated with each new NavBarMetrics, so the connection always writes to the
            // metrics of the current destination.
            object : NestedScrollConnection {
                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource,
                ): Offset {
                    // The offset grows by the content's scrolled distance and is clamped at zero.
                    // With an offset of 10 and consumed.y of -30 it becomes 40, and a later
                    // consumed.y of +50 brings it to 0 rather than -10. Returning Offset.Zero
                    // leaves all remaining scroll for the parents.
                    navBar.floatState.floatValue = (navBar.floatState.floatValue - consumed.y).coerceAtLeast(0f)
                    return Offset.Zero
                }
            }
        }
    // LocalIsOnline gets !offline, so an unknown status counts as online; LocalCoachTargets
    // becomes null once guidePending is false, so screens stop seeing the shared targets.
    CompositionLocalProvider(
        LocalNavBarMetrics provides navBar,
        LocalAppMessage provides messageHolder,
        LocalIsOnline provides !offline,
        LocalTappableSource provides container.imageCache,
        LocalCoachTargets provides if (guidePending.value) coachTargets else null,
    ) {
        // The banner and the content box stack vertically, so showing the banner pushes the host
        // down instead of covering it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(AppTheme.colors.background),
        ) {
            // Uses the same 180 ms tween and easing as the route transitions, expanding and fading
            // together.
            AnimatedVisibility(
                visible = offline,
                enter = expandVertically(tween(180, easing = AppAnimation.easing)) + fadeIn(tween(180, easing = AppAnimation.easing)),
                exit = shrinkVertically(tween(180, easing = AppAnimation.easing)) + fadeOut(tween(180, easing = AppAnimation.easing)),
                content = NavSingletons.AppNavLambda,
            )
            // weight(1f) gives the box all the height left after the banner, and the box lets the
            // overlays below stack over the host.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .then(
                            if (offline) {
                                // While the offline banner sits above, the status bar inset is
                                // consumed here. This stops screens in the nav host from padding
                                // for the status bar a second time.
                                Modifier.consumeWindowInsets(WindowInsets.statusBars)
                            } else {
                                Modifier
                            },
                        ),
                contentAlignment = Alignment.TopStart,
            ) {
                // nestedScroll sits on the host, so post-scroll deltas from any screen's
                // scrollable content reach navBarScrollConnection.
                NavHost(
                    navController = nav,
                    startDestination = "splash",
                    modifier = Modifier.nestedScroll(navBarScrollConnection),
                    enterTransition = {
                        if (isTabSwitch(bottomTabRoutes)) {
                            // Tab switches fade only, so changing tabs has no sideways motion.
                            fadeIn(tween(180, easing = AppAnimation.easing))
                        } else {
                            // A pushed screen slides in from a quarter of its width to the right,
                            // while the screen it covers shifts an eighth of its width to the
                            // left. The pop transitions mirror these two offsets.
                            slideInHorizontally(tween(180, easing = AppAnimation.easing)) { it / 4 } + fadeIn(tween(180, easing = AppAnimation.easing))
                        }
                    },
                    exitTransition = {
                        if (isTabSwitch(bottomTabRoutes)) {
                            fadeOut(tween(180, easing = AppAnimation.easing))
                        } else {
                            // For a 400 px wide screen, the covered screen moves 50 px to the left
                            // while the new one starts 100 px to the right.
                            slideOutHorizontally(tween(180, easing = AppAnimation.easing)) { -it / 8 } + fadeOut(tween(180, easing = AppAnimation.easing))
                        }
                    },
                    popEnterTransition = {
                        if (isTabSwitch(bottomTabRoutes)) {
                            fadeIn(tween(180, easing = AppAnimation.easing))
                        } else {
                            // On pop, the revealed screen comes back from the same eighth of its
                            // width to the left.
                            slideInHorizontally(tween(180, easing = AppAnimation.easing)) { -it / 8 } + fadeIn(tween(180, easing = AppAnimation.easing))
                        }
                    },
                    popExitTransition = {
                        if (isTabSwitch(bottomTabRoutes)) {
                            fadeOut(tween(180, easing = AppAnimation.easing))
                        } else {
                            // The popped screen leaves toward the quarter offset it came from.
                            slideOutHorizontally(tween(180, easing = AppAnimation.easing)) { it / 4 } + fadeOut(tween(180, easing = AppAnimation.easing))
                        }
                    },
                ) {
                    // splash is the start destination, so every launch passes through it.
                    composable("splash") {
                        // onSkip only finishes when the context is an Activity; for any other
                        // context the as? cast yields null and the tap does nothing.
                        SplashRouteContent(
                            onSkip = { (context as? Activity)?.finish() },
                            appContainer = container,
                            onFinished = {
                                onSplashDone()
                                val next = if (container.storage.guideDone) "home" else "guide"
                                nav.navigate(next) {
                                    // The splash is removed from the stack, so pressing back from
                                    // home or the guide never returns to it.
                                    popUpTo("splash") { inclusive = true }
                                    // launchSingleTop stops a second finish from stacking another
                                    // copy of the target on top.
                                    launchSingleTop = true
                                }
                            },
                        ).composeSplash(this, it)
                    }
                    // The replay argument is optional, so both guide and guide?replay=true reach
                    // this entry.
                    composable(
                        "guide?replay={replay}",
                        arguments = listOf(navArgument("replay") {
                            type = NavType.BoolType
                            // Without a query argument, replay is false. Only the entry from the
                            // mine screen passes true.
                            defaultValue = false
                        }),
                    ) {
                        // guidePending is passed in as the state object, so the guide screen can
                        // change it directly.
                        with(MineNavContent(container, nav, guidePending)) { renderMineScreen(it) }
                    }
                    // Home is the only route handed showGuide.
                    composable("home") {
                        HomeScreenContent(nav, container, visibleTabs, guidePending, showGuide).Content(this, it)
                    }
                    composable("encyclopedia") {
                        with(FeedRoute(visibleTabs, nav, container)) { Content(it) }
                    }
                    composable("rewardVideo") {
                        RewardRouteContent(nav, container).renderContent(this, it)
                    }
                    // The tasks route wraps its content in ModuleTabHost: tab taps go through
                    // navigateModule and house-ad actions go through handleNavAction.
                    composable("tasks") {
                        ModuleTabHost(
                            NavTab.Task,
                            visibleTabs,
                            { tab -> navigateModule(visibleTabs, nav, tabRouteName(tab)) },
                            { action -> handleNavAction(nav, action) },
                        ) {
                            // viewModel scopes SignInViewModel to this back stack entry; the
                            // initializer runs only when that entry has no instance yet.
                            MainMenuContent(viewModel { SignInViewModel(container) }, nav, visibleTabs)
                        }
                    }
                    composable("shop") {
                        ShopRouteContent(visibleTabs, nav, container)(this, it)
                    }
                    composable("shopSearch") {
                        CategoryScreen(nav, container, it)
                    }
                    composable("scan") {
                        JoinScreenContent(nav, container).Content(this, it)
                    }
                    composable("team") {
                        MainScreenComposable(nav, container).renderContent(this, it)
                    }
                    composable(
                        "shopProduct/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        // The id is a required path segment, so a bare shopProduct route without
                        // it does not match.
                        UserCenterContent(nav).Content(this, it)
                    }
                    composable("shopOrders") {
                        ShopOrderSearchRoute(nav).Content(this, it)
                    }
                    composable(
                        "shopOrder/{orderNo}",
                        arguments = listOf(navArgument("orderNo") { type = NavType.StringType }),
                    ) {
                        OrderDetailRoute(nav).renderDetail(this, it)
                    }
                    composable("shopAddresses") {
                        PopBackStackContent(nav).content(this, it)
                    }
                    composable("mine") {
                        NavHostContent(nav, container, visibleTabs)
                    }
                    composable("search") {
                        SearchRouteContent(nav, container).renderContent(this, it)
                    }
                    composable("signIn") {
                        with(DetailRoute(nav, container)) { Content(it) }
                    }
                    composable(
                        "article/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        DetailRouteContent(nav, container).renderContent(this, it)
                    }
                    composable(
                        "task/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        // Besides the controller and container, this route gets the composition's
                        // context and the shared message holder directly.
                        DetailRouteContent2(it, nav, context, messageHolder, container)
                    }
                    composable("enrollments") {
                        OrdersScreenContent(container, nav)(this, it)
                    }
                    composable(
                        "enrollment/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        DetailRouteContent3(container, nav)(this, it)
                    }
                    composable("wallet") {
                        WalletScreen(nav, container, it)
                    }
                    composable("redPacketWallet") {
                        with(WalletNavContent(nav, container)) { renderWalletScreen(it) }
                    }
                    composable(
                        "walletTx?pocket={pocket}",
                        arguments = listOf(navArgument("pocket") {
                            type = NavType.StringType
                            // A missing pocket argument resolves to the coin currency key.
                            defaultValue = CurrencyType.COIN.key
                        }),
                    ) {
                        RedPacketRoute(nav, visibleTabs, container).renderContent(this, it)
                    }
                    composable("withdraw") {
                        WithdrawRoute(nav, container).renderContent(this, it)
                    }
                    composable("withdrawRecords") {
                        WithdrawNavGraphContent(nav, container).drawWithdrawScreen(this, it)
                    }
                    composable("invite") {
                        InviteNavGraphContent(nav, container).drawInviteScreen(this, it)
                    }
                    composable("inviteDetail") {
                        with(InviteScreenEntry(nav, container)) { Content(it) }
                    }
                    composable("newUserReward") {
                        with(ClaimScreenEntry(nav, container)) { Content(it) }
                    }
                    // register adds more destinations into this same builder, so those routes live
                    // alongside the ones declared here.
                    AccountNavGraph(nav, container).register(this)
                    composable("profileEdit") {
                        BindAccountScreen(nav, container)(this, it)
                    }
                    // Both routes share one screen, and the route string itself is passed as the
                    // mode.
                    for (route in listOf("bindPhone", "login")) {
                        composable(route) {
                            LoginRouteContent(route, nav, container)
                        }
                    }
                    composable("identity") {
                        BindStateScreenContent(nav, container).Content(this, it)
                    }
                    composable("convert") {
                        LifecycleScreenComposable(nav, container).renderContent(this, it)
                    }
                    composable("bindWechat") {
                        WxBindRoute(nav, container).Content(this, it)
                    }
                    composable("feedback") {
                        ListRouteContent(nav, container).renderContent(this, it)
                    }
                    composable("feedbackNew") {
                        FeedbackNewRoute(context, nav, container).renderFeedback(this, it)
                    }
                    composable(
                        "feedback/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        FeedbackScreen(context, nav, container).content(this, it)
                    }
                    composable("messages") {
                        IdRouteContent(nav, container).renderContent(this, it)
                    }
                    composable(
                        "message/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.StringType }),
                    ) {
                        ArgRouteContent(nav).renderContent(this, it)
                    }
                }
                // Drawn after the NavHost inside the Box, so messages appear above every screen at
                // the bottom center.
                AppMessageHost(state = messageHolder, modifier = Modifier.align(Alignment.BottomCenter))
                // The coin burst is layered above the host at the center and is fed by
                // container.coinFeedback.
                CoinBurstHost(container.coinFeedback, Modifier.align(Alignment.Center))
                // The overlay comes last in the Box, so it covers the screens, the messages and
                // the coin burst.
                if (showGuide.value) {
                    CoachMarkOverlay(
                        coachTargets,
                        {
                            // Finishing the overlay records the guide as done and hides the marks
                            // for this session. The second callback only persists the flag and
                            // leaves the overlay showing.
                            container.storage.guideDone = true
                            // Clearing showGuide removes the overlay, and clearing guidePending
                            // makes LocalCoachTargets null for all screens.
                            showGuide.value = false
                            guidePending.value = false
                        },
                        { container.storage.guideDone = true },
                    )
                }
            }
        }
        // The update dialog sits outside the column, so it is not clipped by the content area and
        // shows whatever screen is current.
        val upd by container.dialogController.prompt.collectAsStateWithLifecycle()
        // A null prompt shows no dialog; each new prompt value from the controller recomposes this
        // block.
        upd?.let {
            UpdateDialog(
                it,
                container.dialogController::cancelDownload,
                container.dialogController::cancelDownload,
                container.dialogController::startDownload,
            )
        }
    }
}

/**
 * tab marks which bar item is current; onTabSelected and onAction are passed to TabScaffold
 * untouched, and they go unused for hidden tabs.
 */
@Composable
internal fun ModuleTabHost(
    tab: NavTab,
    visibleTabs: Set<NavTab>,
    onTabSelected: (NavTab) -> Unit,
    onAction: (HouseAdItem) -> Unit,
    content: @Composable () -> Unit,
) {
    // Only tabs in the visible set get the bottom bar scaffold. A hidden tab's route still renders
    // its content, as a plain full screen.
    if (tab in visibleTabs) {
        TabScaffold(tab, onTabSelected, onAction) { content() }
    } else {
        content()
    }
}

// Pops back to the route when it is already on the back stack, otherwise navigates to it.
private fun popToOrNavigate(
    nav: NavHostController,
    route: String,
    popUpToRoute: String,
) {
    // When the route is already on the back stack, the stack is popped down to that existing entry
    // and no second copy is created. Otherwise the route is navigated to after popping to
    // popUpToRoute.
    if (nav.currentBackStack.value.any { it.destination.route == route }) {
        // false keeps the matching entry and pops only what sits above it; if the route appears
        // more than once, the topmost copy is the one kept.
        nav.popBackStack(route, false)
        return
    }
    nav.navigate(route) {
        popUpTo(popUpToRoute)
        // popUpTo without inclusive leaves popUpToRoute itself on the stack, with the new route
        // placed right above it.
        launchSingleTop = true
    }
}

private fun goHome(nav: NavHostController) {
    // Home is both the target and the pop point, so a home that is already on the stack is
    // returned to rather than pushed again.
    popToOrNavigate(nav, "home", "home")
}

/**
 * Only home, tasks and mine count here. Encyclopedia and shop are never returned, even when they
 * appear as visible tabs.
 */
private fun currentTabRoute(nav: NavHostController): String? =
    nav.currentBackStack.value.lastOrNull { it.destination.route in tabRoutes }?.destination?.route

/**
 * The when is exhaustive, so a new NavTab does not compile until it gets a route here;
 * navigateModule relies on these names to map a route back to its tab.
 */
internal fun tabRouteName(tab: NavTab): String =
    when (tab) {
        NavTab.Home -> "home"
        NavTab.Task -> "tasks"
        NavTab.Encyclopedia -> "encyclopedia"
        // Encyclopedia and Shop map to routes that are pushed as ordinary screens when their tab
        // is hidden.
        NavTab.Shop -> "shop"
        NavTab.Mine -> "mine"
    }

/**
 * Invite and SignIn are plain pushes, while Tasks goes straight to navigateTab and so switches
 * like a tab even when the task tab is hidden.
 */
internal fun handleNavAction(
    nav: NavHostController,
    action: HouseAdItem,
) = when (action.target) {
    NavActionType.Invite -> nav.navigate("invite")
    NavActionType.SignIn -> nav.navigate("signIn")
    NavActionType.Tasks -> navigateTab(nav, "tasks")
}

internal fun navigateTab(
    nav: NavHostController,
    route: String,
) {
    // With a stack of home, tasks, article, the top tab is tasks while the current screen is
    // article, so the check below pops article first.
    val top = currentTabRoute(nav)
    // If another screen sits above the topmost tab, the stack is first popped back to that tab.
    // The tab navigation below then replaces the tab itself and not that screen.
    if (top != null && nav.currentDestination?.route != top) {
        nav.popBackStack(top, false)
    }
    nav.navigate(route) {
        // Popping to home with saveState, together with restoreState, keeps each tab's own stack,
        // so switching back to a tab shows where it was left. Home stays at the root.
        popUpTo("home") { saveState = true }
        // launchSingleTop avoids a duplicate when the route is already on top, such as when the
        // current tab is tapped again.
        launchSingleTop = true
        restoreState = true
    }
}

// Visible tabs switch like a tab bar; any other route is pushed normally.
internal fun navigateModule(
    visibleTabs: Set<NavTab>,
    nav: NavHostController,
    route: String,
) {
    // A route that matches no NavTab gives null. The set never contains null, so such a route is
    // always pushed with a plain navigate.
    val tab = NavTab.entries.firstOrNull { tabRouteName(it) == route }
    // A tab route is only switched like a tab when that tab is visible. A hidden tab such as shop
    // is pushed as an ordinary screen.
    if (tab in visibleTabs) {
        navigateTab(nav, route)
    } else {
        // A plain navigate with no popUpTo, so the pushed route stacks on the current screen and
        // back returns to it.
        nav.navigate(route)
    }
}

/**
 * Takes the same arguments as navigate, with builder defaulting to no options.
 */
internal fun NavHostController.navigateSafe(
    route: String,
    builder: NavOptionsBuilder.() -> Unit = {},
) {
    // Navigation errors, for example to a route the graph does not declare, are logged and
    // swallowed so a bad route from a screen never crashes the app. The user simply stays on the
    // current screen.
    runCatching { navigate(route, builder) }
        .onFailure { Log.w("nav", "导航未执行：$route", it) }
}

/**
 * Used by all four NavHost transition lambdas; bottom is the set of visible tab routes built in
 * AppNav.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.isTabSwitch(
    bottom: Set<String>,
): Boolean {
    // Any transition into or out of splash, home, tasks or mine counts as a tab switch and only
    // fades. Other routes fade only when one side is a currently visible bottom tab. For example,
    // article to search slides, but article to home fades.
    return if (targetState.destination.route in mainRoutes) {
        true
    } else if (initialState.destination.route in mainRoutes) {
        true
    } else {
        // Both sides are checked against the visible bottom routes: with shop visible, article to
        // shop fades, and shop to article fades too.
        val toTab = targetState.destination.route in bottom
        val fromTab = initialState.destination.route in bottom
        toTab || fromTab
    }
}
