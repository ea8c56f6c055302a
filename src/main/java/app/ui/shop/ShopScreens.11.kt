/*
 * Renders the shop product list from a ShopState and sends every user action out through
 * callbacks. It keeps only two pieces of local state: the column count and the list scroll
 * position, which drives paging. A nav bar with action icons sits above a pull-to-refresh area.
 * That area shows a loader, an error, or a lazy list with a sticky category filter, a sort row
 * with a column toggle, and products grouped into grid rows. Top-level constants define the sort
 * options, two HTML tag patterns and the order status filters.
 */
package app.ui.shop

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.locals.LocalAppUiConfig
import app.model.AppText
import app.model.ShopProduct
import app.model.TextSection
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.RefreshBox
import app.ui.components.EmptyState
import app.ui.components.FilterRow
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth

/**
 * Labels are index-aligned with sortKeys, so the sortIndex chosen in the sort FilterRow addresses
 * both lists.
 */
private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")
val sortKeys = listOf("default", "price_asc", "price_desc", "redeemable")
/**
 * Captures the src value of an img tag, case-insensitively, whether it is double-quoted,
 * single-quoted or unquoted; for <IMG class=a src='x.png'> group 1 is x.png.
 */
private val imgTagPattern = Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)
/**
 * Matches any opening or closing tag whose name starts with a letter, such as <p> or </div>, but
 * not <!-- or <3.
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")
/**
 * The first entry carries a null status instead of a status code, unlike the other three.
 */
private val statusFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE")
)

/**
 * Chooses between the loader, the error view and the list based on whether items are already
 * present, so a refresh or a failed page never hides products already shown.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShopScreen(
    state: ShopState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectCategory: (Int) -> Unit,
    onSelectSort: (Int) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenProduct: (ShopProduct) -> Unit,
    onOpenOrders: () -> Unit,
    onOpenAddresses: () -> Unit,
    onOpenWallet: () -> Unit,
    onRetry: () -> Unit,
    onBack: (() -> Unit)?
) {
    val colors = AppTheme.colors
    val listState = rememberLazyListState()
    val projectConfig = LocalAppUiConfig.current
    val page = projectConfig.getPageConfig(AppText.Shop)
    // Seeded once from the page config and kept across configuration changes, so a later change to
    // page.listColumns does not reset a user's toggle.
    var columns by rememberSaveable { mutableStateOf(page.listColumns) }

    // Load the next page once the list has scrolled near its end.
    val nearBottom by remember { derivedStateOf { isNearListEnd(listState) } }
    // The effect restarts only when nearBottom changes, so onLoadMore fires once per false-to-true
    // transition rather than on every recomposition.
    LaunchedEffect(nearBottom) {
        if (nearBottom) onLoadMore()
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.background), horizontalAlignment = Alignment.CenterHorizontally) {
        AppNavBar(
            title = projectConfig.getText(TextSection.SHOP, "title", "金豆好物"),
            onBackClick = onBack,
        ) {
            AppIconButton(AppIcons.Search, "搜索商品", onOpenSearch)
            AppIconButton(AppIcons.Box, "兑换订单", onOpenOrders)
            AppIconButton(AppIcons.Location, "收货地址", onOpenAddresses)
            AppIconButton(AppIcons.Coin, "金豆钱包", onOpenWallet)
        }

        // weight(1f) gives the refresh area all the height left below the nav bar.
        RefreshBox(refreshing = state.refreshing, onRefresh = onRefresh, modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The full-screen loader appears only before any item exists; a refresh with items
                // present keeps the list visible.
                state.loading && state.items.isEmpty() -> LoadingState(Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX, vertical = AppTheme.spacing.contentTop))
                // An error replaces the list only when nothing is loaded; otherwise the list stays
                // visible and the error is not shown here.
                state.error != null && state.items.isEmpty() -> ErrorState(state.error, onRetry, Modifier.fillMaxSize())
                else -> LazyColumn(
                    modifier = Modifier.pageWidth().fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = AppDimens.pageBottom),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)
                ) {
                    // The opaque background stops rows scrolling beneath the pinned category bar
                    // from showing through.
                    stickyHeader(key = "shop-cats") {
                        Column(Modifier.background(colors.background), verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)) {
                            FilterRow(state.categoryNames, state.categoryIndex, onSelectCategory, Modifier.fillMaxWidth())
                        }
                    }
                    item(key = "sort") {
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)
                        ) {
                            FilterRow(sortLabels, state.sortIndex, onSelectSort, Modifier.weight(1f))
                            // Any value other than 3, including a configured 1, switches to 3 on
                            // the first tap; after that the toggle alternates between 2 and 3.
                            AppIconButton(AppIcons.Grid, if (columns == 3) "切换为 2 列" else "切换为 3 列", { columns = if (columns == 3) 2 else 3 })
                        }
                    }
                    if (state.items.isEmpty()) {
                        item(key = "empty") {
                            EmptyState(
                                title = projectConfig.getText(TextSection.SHOP, "empty_title", "当前分类暂无商品"),
                                message = projectConfig.getText(TextSection.SHOP, "empty_body", "下拉刷新试试，或切换其他分类"),
                                icon = AppIcons.Box,
                                modifier = Modifier.padding(top = 56.dp)
                            )
                        }
                    } else {
                        // Group products into rows of `columns` items; one column shows one product per row.
                        val rows = if (columns > 1) {
                            // For example, 7 items with 3 columns give rows of 3, 3 and 1.
                            state.items.chunked(columns)
                        } else {
                            // chunked throws for sizes of zero or less, so a column count of 1 or
                            // lower takes this branch and gives one product per row.
                            state.items.map { listOf(it) }
                        }
                        // Each row's key comes from its first product's id and the row index, so a
                        // different column count produces a different set of keys.
                        itemsIndexed(
                            rows,
                            key = { index, row -> idOrPlaceholder(row.first().id, index) }
                        ) { index, row ->
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)) {
                                row.forEach { product -> ShopProductCard(product, { onOpenProduct(product) }, Modifier.weight(1f)) }
                                // Pads a short last row with empty weighted spacers so its cards
                                // keep the same width as full rows; a 1-item row in 3 columns gets
                                // 2 spacers.
                                repeat(if (columns > 1) columns - row.size else 0) { Spacer(Modifier.weight(1f)) }
                            }
                        }
                        // The paging footer is only added in the non-empty branch, so an empty
                        // category never shows it.
                        if (state.loadingMore) item(key = "loading-more") { LoadingState(Modifier.height(80.dp)) }
                    }
                }
            }
        }
    }
}
