/*
 * Draws the discover tab from a WalletUiState: a nav bar over a pull-to-refresh list whose
 * sections appear only when their switch and feature flag allow. The sections are the intro card,
 * knowledge recommendations, products, the first task and the latest message. Three effects run
 * beside the layout: a one-shot error message is shown and then consumed, onCoachReady fires after
 * a load ends without an encyclopedia error, and a lifecycle observer asks for a silent refresh on
 * every resume except the first. The screen keeps no data beyond the skip flag and reports every
 * action through its callbacks.
 */
package app.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.model.AppText
import app.model.ContentMessage
import app.model.FeatureType
import app.model.EncyclopediaEntry
import app.model.ShopProduct
import app.model.UiSwitch
import app.theme.AppTheme
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.LoadingState
import app.ui.components.RefreshBox
import app.ui.components.LocalAppMessage
import app.ui.components.pageWidth
import app.ui.locals.LocalAppUiConfig
import com.talterix.ad.R
import app.theme.AppDimens

/**
 * onOpenTask defaults to onOpenTasks, so unless a caller supplies it, tapping the single task card
 * opens the task list just as the section header does.
 */
@Composable
fun DiscoverScreen(
    state: WalletUiState,
    onRefresh: () -> Unit,
    onOpenWallet: () -> Unit,
    onOpenRedPacket: () -> Unit,
    onOpenScan: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenMessage: (String) -> Unit,
    onOpenArticle: (String) -> Unit,
    onOpenEncyclopedia: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenSignIn: () -> Unit,
    onOpenInvite: () -> Unit,
    onOpenShop: () -> Unit,
    onOpenProduct: (String) -> Unit,
    onConsumeMessage: () -> Unit,
    onSilentRefresh: () -> Unit,
    onCoachReady: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenTask: (String) -> Unit = { onOpenTasks() }
) {
    val colors = AppTheme.colors
    // ifBlank treats whitespace-only names like empty ones; the resolved title feeds both the nav
    // bar and the intro card.
    val title = state.siteName.ifBlank { stringResource(R.string.discover_title) }
    val appMessage = LocalAppMessage.current
    // appConfig supplies the UI switches and per-page settings that, together with state.flags,
    // gate each section below.
    val appConfig = LocalAppUiConfig.current

    // Keyed on the message itself: the effect re-runs only when a different message arrives, and
    // onConsumeMessage clears it so the same message is not shown again on recomposition.
    LaunchedEffect(state.errorMessage) {
        // When the key changes to null, the effect re-runs and does nothing.
        state.errorMessage?.let {
            appMessage.show(it)
            onConsumeMessage()
        }
    }
    // Fires each time loading finishes without an error, so onCoachReady may be called more than
    // once per visit, such as after every successful refresh.
    LaunchedEffect(state.isLoading, state.encyclopediaError) {
        // Keyed on both values, so the check re-runs when either changes; an encyclopedia error
        // holds back onCoachReady even after loading ends, until a later load clears it.
        if (!state.isLoading && state.encyclopediaError == null) {
            onCoachReady()
        }
    }

    // The first resume after entering the screen does not trigger a silent refresh
    var shouldSkipRefresh by rememberSaveable { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner so a new owner gets a fresh observer and the old one is removed
    // in onDispose; without removal the old lifecycle would keep calling back into a stale
    // composition.
    DisposableEffect(lifecycleOwner) {
        // The lambda reads and writes shouldSkipRefresh through its state delegate, so it sees the
        // current value even though the observer is built only once per owner.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The flag is saveable, so it survives recreation and process restore; after the
                // first resume every later resume, including returning from another screen,
                // triggers a silent refresh.
                if (shouldSkipRefresh) {
                    shouldSkipRefresh = false
                } else {
                    onSilentRefresh()
                }
            }
        }
        // A newly added observer is brought up to the lifecycle's current state, so on a screen
        // that is already resumed it gets ON_RESUME at once, and that first event only clears the
        // skip flag.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // The refresh indicator follows state.isRefreshing, which is separate from isLoading, so a
    // pull-to-refresh does not by itself bring back the loading placeholder.
    RefreshBox(
        modifier = modifier.fillMaxSize(),
        refreshing = state.isRefreshing,
        onRefresh = onRefresh
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The actions slot holds the scan button followed by the message entry from
            // AppBarActionContent, both wired to callbacks from the caller.
            AppNavBar(
                title = title,
                subtitle = "发现新知 · 积累美好",
                actions = {
                    AppIconButton(AppIcons.Scan, "扫码加入团队", onOpenScan)
                    with(AppBarActionContent(
                        onOpenMessages,
                    )) { Content() }
                }
            )
            // The loading placeholder replaces the list only when there is nothing to show yet; a
            // reload with existing recommendations keeps the list visible.
            if (state.isLoading && state.encyclopedia.isEmpty()) {
                // Uses the page padding and a medium vertical space rather than the list's content
                // padding.
                Column(
                    modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceMd),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    LoadingState()
                }
            } else {
                LazyColumn(
                    modifier = Modifier.pageWidth(),
                    contentPadding = PaddingValues(
                        start = AppTheme.spacing.padX,
                        top = AppTheme.spacing.contentTop,
                        end = AppTheme.spacing.padX,
                        bottom = AppDimens.pageBottom
                    ),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)
                ) {
                    // The intro card has a stable key and is always the first item; its balance
                    // tap opens the wallet and its task tap opens the task list.
                    item(key = "intro") {
                        with(GoldCardContent(
                            colors = colors,
                            title = title,
                            onTaskClick = onOpenTasks,
                            state = state,
                            onBalanceClick = onOpenWallet
                        )) { Content() }
                    }

                    // Both the remote UI switch and the feature flag must be on; if either is off,
                    // the header, the empty item and all knowledge rows are left out.
                    if (appConfig.isSwitchOn(UiSwitch.DISCOVER_RECOMMEND) && state.flags.isEnabled(FeatureType.Encyclopedia)) {
                        item {
                            with(RecommendHeader(appConfig, onOpenEncyclopedia)) { Content() }
                        }
                        // An empty recommendation list still shows the header plus an empty-state
                        // item that offers a refresh; no knowledge rows are added in that case.
                        if (state.encyclopedia.isEmpty()) {
                            // An empty list only reaches this point once isLoading is false,
                            // because loading with no recommendations shows the placeholder
                            // instead of this list.
                            item {
                                with(DiscoverRecommendItem(state, onRefresh)) { renderRecommendItem() }
                            }
                        }

                        // 知识卡片逻辑处理
                        val pageConfig = appConfig.pages[AppText.Encyclopedia.key]
                        // Single column only when an Encyclopedia page config exists, does not
                        // follow the common settings, and asks for exactly one column; a missing
                        // config falls back to two columns.
                        val useSingleColumnKnowledgeLayout = pageConfig != null && !pageConfig.followCommon && pageConfig.listColumns == 1
                        // take returns fewer items when fewer exist, so a single recommendation
                        // gives one row holding one card in either layout.
                        val displayKnowledgeItems = state.encyclopedia.take(4)
                        // At most four items are shown: with two columns, 4 items give 2 rows and
                        // 3 items give rows of 2 and 1; with one column, up to 4 rows of one.
                        val knowledgeRows = displayKnowledgeItems.chunked(if (useSingleColumnKnowledgeLayout) 1 else 2)

                        // Row keys come from the row index, so a row keeps its key when the items
                        // inside it change.
                        knowledgeRows.forEachIndexed { index, rowItems ->
                            item(key = "knowledge-$index") {
                                // tutorialStep is the row index, not the item index: in two
                                // columns, row 1 holds items 3 and 4 and gets step 1.
                                with(DiscoverKnowledgeRowItem(
                                    entries = rowItems,
                                    compact = useSingleColumnKnowledgeLayout,
                                    onClick = onOpenArticle,
                                    tutorialStep = index
                                )) { renderKnowledgeRow() }
                            }
                        }
                    }

                    // Products use the same double gate as recommendations: a UI switch and the
                    // shop feature flag.
                    if (appConfig.isSwitchOn(UiSwitch.DISCOVER_PRODUCTS) && state.flags.isEnabled(FeatureType.Shop)) {
                        item {
                            with(DiscoverProductsHeaderItem(appConfig, onOpenShop)) { renderProductsHeader() }
                        }
                        // The habit subtitle sits between the products header and the rows, and it
                        // is always shown while the section is enabled.
                        item {
                            with(DiscoverHabitSubtitleItem(colors)) { renderHabitSubtitle() }
                        }
                        // Same cap as knowledge cards: up to four products, two per row, so 5
                        // products still show only 2 rows.
                        val productRows = state.products.take(4).chunked(2)
                        // Rows are keyed by index, so 4 products give the keys products-0 and
                        // products-1.
                        productRows.forEachIndexed { index, rowProducts ->
                            item(key = "products-$index") {
                                with(DiscoverProductRowItem(rowProducts, onOpenProduct)) { renderProductRow() }
                            }
                        }
                        // The empty item comes after the rows; since no rows exist when the list
                        // is empty, only one of the two ever appears.
                        if (state.products.isEmpty()) {
                            item {
                                with(DiscoverEmptyProductsItem(onOpenShop)) { renderEmptyProducts() }
                            }
                        }
                    }

                    // Tasks have no UI switch; the feature flag alone enables them, and an empty
                    // task list hides the header as well.
                    if (state.flags.isEnabled(FeatureType.Task) && state.tasks.isNotEmpty()) {
                        item {
                            with(DiscoverTasksHeaderItem(onOpenTasks)) { renderTasksHeader() }
                        }
                        // Only the first task is shown, keyed by its id, and the whole section is
                        // hidden when there are no tasks.
                        state.tasks.take(1).forEach { task ->
                            item(key = "task-${task.id}") {
                                with(KnowledgeItemContent(task, onOpenTask, onOpenTasks)) { Content() }
                            }
                        }
                    }

                    // The notice section needs the switch and a non-null message; a null message
                    // hides the header too, so a header never appears without a message.
                    if (appConfig.isSwitchOn(UiSwitch.DISCOVER_NOTICE) && state.latestMessage != null) {
                        item {
                            with(LatestMessageHeader(onOpenMessages)) { Content() }
                        }
                        // Re-reads the message through let so the value is null-checked again at
                        // use, even though the outer condition already required it.
                        state.latestMessage?.let { message ->
                            item {
                                with(RecommendItemContent(message, onOpenMessage)) { Content() }
                            }
                        }
                    }
                }
            }
        }
    }
}
