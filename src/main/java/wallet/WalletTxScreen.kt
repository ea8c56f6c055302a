/*
 * Renders one currency pocket's transaction history from a WalletTxState, with a filter row,
 * loading, error and empty states, formatted amounts per row, and a load-more button. The screen
 * keeps no state of its own: data comes in through state and every user action goes out through a
 * callback. The extensions at the end supply the pocket's filter list and its amount text. The
 * filter labels and the selection handler both index into the same filters() list, so filterIndex
 * must refer to a position in that list.
 */
package wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import app.model.WalletEntry
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.formatAmount
import app.ui.components.MoneyFormatKt
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth
import dates.DateFormats

@Composable
fun WalletTxScreen(
    state: WalletTxState,
    // onSelectPocket 目前未使用
    onSelectPocket: () -> Unit = {},
    onSelectFilter: (TxFilter) -> Unit,
    onLoadMore: () -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = AppTheme.colors
    val dim = AppTheme.spacing
    Column(
        modifier = modifier.fillMaxSize().background(c.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppNavBar(title = state.pocket.title(), onBackClick = onBack)
        // 筛选项：切换后从第一页重新加载
        FilterRow(
            options = state.pocket.filters().map { it.label },
            selectedIndex = state.filterIndex,
            onSelect = { onSelectFilter(state.pocket.filters()[it]) },
            modifier = Modifier.padding(horizontal = dim.padX, vertical = dim.contentTop),
        )
        // Loading takes priority over every other state. The error view replaces the list only
        // when no rows are loaded, so an error during load-more leaves the existing rows on
        // screen.
        if (state.loading) {
            LoadingState(Modifier.padding(top = dim.contentTop))
        } else if (state.error != null && state.items.isEmpty()) {
            ErrorState(state.error, onRetry, Modifier.fillMaxSize())
        } else {
            LazyColumn(
                modifier = Modifier.pageWidth(),
                contentPadding = PaddingValues(
                    horizontal = dim.padX,
                    vertical = dim.contentTop,
                ),
            ) {
                // This branch is reached with empty items only when error is null, so the empty
                // message never appears alongside an error.
                if (state.items.isEmpty()) {
                    item { EmptyState("暂无收支记录") }
                }
                // LazyColumn keys must be unique. The row index is passed to idOrPlaceholder
                // together with the id.
                itemsIndexed(
                    items = state.items,
                    key = { i, row -> idOrPlaceholder(row.id, i) },
                ) { _, row ->
                    // 冻结/解冻不带符号，其余按收支加 +/-，末尾加单位
                    val amount = when (row.type) {
                        "FREEZE" -> "冻结 " + state.pocket.formatAmount(row.amount)
                        "UNFREEZE" -> "解冻 " + state.pocket.formatAmount(row.amount)
                        else -> row.signedAmount(state.pocket)
                    } + (if (state.pocket == CurrencyType.COIN) " 金豆" else " 元")
                    AppListRow(
                        icon = AppIcons.Coin,
                        label = row.label,
                        subtitle = "${DateFormats.formatDateTime(row.createdAt)} · ${row.type}",
                        trailing = {
                            // 单位已在末尾，去掉货币符号
                            Text(
                                text = amount.replace("¥", ""),
                                color = c.textPrimary,
                                style = app.theme.AppTheme.typography.body,
                            )
                        },
                        modifier = Modifier.semantics {
                            // The balance after this entry is exposed as an accessibility state
                            // description rather than drawn text.
                            stateDescription = row.balanceText(state.pocket)
                        },
                    )
                }
                // enabled receives !loadingMore, so the button is disabled while a further page is
                // loading.
                if (state.hasMore) {
                    item {
                        AppButton(
                            text = "加载更多",
                            onClick = onLoadMore,
                            variant = ButtonVariant.Text,
                            enabled = !state.loadingMore,
                        )
                    }
                }
            }
        }
    }
}

/**
 * This uses the same pocket formatting as the amount but is not stripped. A RED_PACKET balance
 * therefore keeps its ¥ prefix, while the trailing amount text does not.
 */
fun WalletEntry.balanceText(pocket: CurrencyType): String =
    "结余 " + pocket.formatAmount(balanceAfter)

/**
 * The list order defines filter indices: the screen maps a tapped index straight back into this
 * list. Reordering the entries changes which filter a stored filterIndex selects.
 */
internal fun CurrencyType.filters(): List<TxFilter> = when (this) {
    CurrencyType.COIN -> listOf(
        TxFilter("全部"),
        TxFilter("任务", "TASK_REWARD"),
        TxFilter("广告", "AD_REWARD"),
        TxFilter("阅读", "READ_REWARD"),
        TxFilter("签到", "SIGN_IN_REWARD"),
        TxFilter("邀请", "INVITE_REWARD"),
        TxFilter("转红包", "REDPACKET_CONVERT"),
        TxFilter("其他调整", otherOnly = true),
    )
    CurrencyType.RED_PACKET -> listOf(
        TxFilter("全部"),
        TxFilter("金豆转入", "COIN_CONVERT"),
        TxFilter("提现", null, true),
        TxFilter("提现退回", "WITHDRAW_REFUND"),
        TxFilter("其他", otherOnly = true),
    )
}

/**
 * COIN amounts use the plain component formatter. Any other pocket is formatted with formatCents
 * and prefixed with ¥. The fully qualified call avoids resolving to this extension itself.
 */
fun CurrencyType.formatAmount(amount: Int): String =
    if (this == CurrencyType.COIN) app.ui.components.formatAmount(amount) else "¥" + MoneyFormatKt.formatCents(amount)

// 收入为 "+"，支出为 "-"
fun WalletEntry.signedAmount(pocket: CurrencyType): String =
    (if (isCredit()) "+" else "-") + pocket.formatAmount(amount)
