/*
 * Renders the shop checkout step in Compose: a scrollable product card, coin summary and notice
 * sit above a bottom-anchored confirm button. All data comes from ShopProductState and every user
 * action goes out through the callbacks, so the screen keeps no state of its own. The confirm
 * button is enabled only when balance, address, stock and the submitting flag allow it.
 */
package app.ui.shop

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn

// Shop screens: the checkout screen, the sort options and the HTML patterns.
// It relies on this member declared elsewhere:
// fun ShopProductCard(product: ShopProduct, onClick: () -> Unit, modifier: Modifier, isSelected: Boolean, isEnabled: Boolean)

// Sort option labels, index-aligned with shopSortKeys.
private val shopSortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Must stay in the same order as shopSortLabels, so the label at index 1 pairs with "price_asc".
 */
private val shopSortKeys = listOf("default", "price_asc", "price_desc", "redeemable")

// Captures the src attribute of an <img> tag.
private val imgSrcRegex = Regex(
    "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
    RegexOption.IGNORE_CASE,
)

/**
 * Matches opening or closing tags that start with a letter, such as "<p>" or "</div>", but not
 * "<!-- -->" or "< p>".
 */
private val htmlTagRegex = Regex("</?[a-zA-Z][^>]*>")

@Composable
fun ShopCheckoutScreen(
    state: ShopProductState,
    onBack: () -> Unit,
    onSelectAddress: (Int) -> Unit,
    onQuantity: (Int) -> Unit,
    onExchange: () -> Unit,
    onOpenAddresses: () -> Unit,
) {
    // With no product there is nothing to show, so the screen emits nothing.
    val product = state.product ?: return
    // System back always goes to onBack, the same as the nav bar arrow.
    BackHandler(enabled = true, onBack = onBack)

    // Because && binds tighter than ||, the address check applies only to non-virtual products.
    // For example, a balance of 90 against a totalPrice of 100 disables the exchange.
    val disallow = state.submitting ||
        state.balance < state.totalPrice ||
        !product.isVirtual() && state.selectedAddress == null ||
        product.stock < state.quantity

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AppNavBar(
            title = "确认兑换",
            onBackClick = onBack,
        )

        // weight(1f) gives this column the remaining height, which keeps the button column pinned
        // at the bottom.
        ScrollColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = AppTheme.spacing.padX),
        ) {
            // The empty onClick makes the card display-only here.
            ShopProductCard(
                product = product,
                onClick = {},
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(modifier = Modifier.height(16.dp))

            AppCard {
                // onOpenAddresses is passed as onSubmit and onQuantity as onAction. The card's
                // content scope is then handed to drawCoinSummary.
                ShopCheckoutSummaryContent(
                    state = state,
                    onAction = onQuantity,
                    product = product,
                    onAddressSelect = onSelectAddress,
                    onSubmit = onOpenAddresses,
                ).drawCoinSummary(this)
            }

            Spacer(modifier = Modifier.height(14.dp))
            NoticeBar(
                text = "确认后扣除金豆，库存、余额及发货地区以服务端核验结果为准。",
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface)
                .navigationBarsPadding()
                .padding(horizontal = AppTheme.spacing.padX, vertical = 16.dp),
        ) {
            // submitting also sets disallow, so the button stays disabled until the submit
            // finishes, which blocks repeated onExchange calls.
            AppBlockButton(
                text = if (state.submitting) "提交中…" else "确认兑换",
                onClick = onExchange,
                enabled = !disallow,
            )
        }
    }
}
