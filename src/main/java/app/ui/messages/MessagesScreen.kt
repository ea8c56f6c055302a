/*
 * Renders the message centre as a navigation bar, optional category chips and a refresh area whose
 * body is chosen from the loading, error and items fields of MessagesState. MessagesScreen keeps
 * no state of its own. It reads everything from the state it is given and reports taps through
 * callbacks, so a new selection or a retry only shows up when the caller passes a new state.
 * MessageCard turns each ContentMessage into a list row. formatPublishLabel builds a shorter
 * publish label from the same date formatter.
 */
package app.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import app.model.ContentMessage

import dates.DateFormats

import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.locals.LocalIsOnline

import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.AppListRow
import app.ui.components.FilterRow
import app.ui.components.LoadingState
import app.ui.components.OfflineBanner
import app.ui.components.RefreshBox
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth

/** 消息中心列表中的单条消息卡片。 */
@Composable
fun MessageCard(message: ContentMessage, onClick: () -> Unit) {
    val title = message.title
    val subtitle: String = DateFormats.formatDateTime(message.publishedAt)
    val leading: ImageVector = AppIcons.Bell
    AppListRow(
        label = title,
        icon = leading,
        subtitle = subtitle,
        onClick = onClick,
    )
}

/**
 * Category chips appear once any category is known; 「全部」 passes a null code.
 */
@Composable
fun MessagesScreen(
    state: MessagesState,
    onRefresh: () -> Unit,
    onOpenDetail: (String) -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onFilterChange: ((String?) -> Unit)? = null,
) {
    // Read from the composition local; it only decides whether a list that has an error also shows
    // the offline banner.
    val offline = !LocalIsOnline.current
    Column(
        modifier = modifier.fillMaxSize().background(AppTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(title = "消息中心", onBackClick = onBack)
        // The chips need both known categories and a handler; without a handler the row is hidden
        // rather than shown without effect.
        if (state.filters.isNotEmpty() && onFilterChange != null) {
            // Index 0 is 全部 and each category sits one slot later. A null or unmatched
            // selectedCode makes indexOfFirst return -1, so adding 1 selects 全部. With filters [A,
            // B] and B selected, the index is 2, and tapping index 2 sends filters[1].code back.
            FilterRow(
                options = listOf("全部") + state.filters.map { it.name },
                selectedIndex = state.filters.indexOfFirst { it.code == state.selectedCode } + 1,
                onSelect = { onFilterChange(if (it == 0) null else state.filters[it - 1].code) },
                modifier = Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX),
            )
        }
        // weight(1f) gives the refresh area the height left below the nav bar and the chips.
        RefreshBox(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // Branch order matters: loading wins over an error, and an error replaces the list
            // only when there are no items to show.
            when {
                state.loading -> Column(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppTheme.spacing.contentTop)) {
                    LoadingState()
                }

                state.error != null && state.items.isEmpty() ->
                    ErrorState(message = state.error, onRetry = onRetry, modifier = Modifier.fillMaxSize())

                else -> {
                    LazyColumn(
                        modifier = Modifier.pageWidth(),
                        contentPadding = PaddingValues(top = AppTheme.spacing.contentTop, bottom = AppDimens.pageBottom),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        // With items present, the error stays visible as a banner only while
                        // offline; when online, the list shows without it.
                        if (state.error != null && state.items.isNotEmpty() && offline) {
                            item(key = "offline") { OfflineBanner(onRetry = onRetry, message = state.error) }
                        }
                        if (state.items.isEmpty()) {
                            item(key = "empty", content = MessageSingletons.emptyStateLambda)
                        } else {
                            // Each key is built by passing the message id and its index to
                            // idOrPlaceholder.
                            itemsIndexed(
                                items = state.items,
                                key = { index, message -> idOrPlaceholder(message.id, index) },
                            ) { _, message ->
                            MessageCard(message = message, onClick = { onOpenDetail(message.id) })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns an empty string when the formatted text is shorter than 16 characters. Otherwise it
 * drops the first five characters and appends 发布, so a 16-character result keeps 11 characters
 * before the suffix.
 */
internal fun formatPublishLabel(publishedAt: String): String {
    val formatted = DateFormats.formatDateTime(publishedAt)
    if (formatted.length < 16) return ""
    val md = formatted.substring(5)
    return "$md 发布"
}
