/*
 * Shows the detail of one shop order and lets the user cancel it or confirm receipt.
 * ShopOrderDetailScreen gets a view model for the order number and passes its state and its load,
 * cancel, confirm and clear-error methods to ShopOrderDetailContent, which draws only from that
 * state and those callbacks. Each action button only opens a confirmation dialog, and the dialog's
 * confirm runs the matching callback. A message in the state is shown once through the shared
 * message holder and then cleared through onConsumeMessage. The file also holds sort labels and
 * regular expressions for product text.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.ShopProduct
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.ScrollColumn
import app.ui.components.StateChip
import app.ui.components.LoadingState
import app.ui.components.ConfirmDialog
import app.ui.components.LocalAppMessage
import app.theme.AppTheme
import app.core.LocalContainer
import app.ui.components.ErrorState
import app.theme.AppDimens

const val GoodsSortDefault = "default"

private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Matches a whole img tag, ignoring case, and captures its src value in group 1, with single,
 * double or no quotes. For example, `<IMG alt="x" src='a/b.png'>` gives "a/b.png". The value stops
 * at a quote, whitespace or '>'.
 */
val imgPattern = Regex("""<img\b[^>]*?\bsrc\s*=\s*["']?([^"'\s>]+)["']?[^>]*>""", RegexOption.IGNORE_CASE)

/**
 * Matches any opening or closing tag whose name starts with a letter, such as "<p>", "</div>" or
 * "<br/>". Text like "<!--" or "< p>" does not match.
 */
val htmlPattern = Regex("</?[a-zA-Z][^>]*>")

/**
 * Pairs a product with a list of image URLs.
 */
data class ResolvedProduct(
    val product: ShopProduct,
    val imageUrls: List<String>
)

@Composable
fun ShopOrderDetailScreen(orderNo: String, onBack: () -> Unit) {
    val container = LocalContainer.current
    // Keying by orderNo gives each order number its own view model instance. The factory ignores
    // modelClass and always builds an OrderDetailViewModel from the container and orderNo.
    val viewModel: OrderDetailViewModel = viewModel(
        key = orderNo,
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                OrderDetailViewModel(container, orderNo) as T
        }
    )
    ShopOrderDetailContent(
        state = viewModel.state,
        onBack = onBack,
        onRetry = viewModel::loadOrder,
        onCancel = viewModel::cancelOrder,
        onComplete = viewModel::confirmReceipt,
        onConsumeMessage = viewModel::clearError
    )
}

@Composable
fun ShopOrderDetailContent(
    state: ShopOrderDetailState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    onComplete: () -> Unit,
    onConsumeMessage: () -> Unit
) {
    val holder = LocalAppMessage.current
    // Holds the pending action, either "cancel" or "complete", or null when no dialog is open.
    var dialog by remember { mutableStateOf<String?>(null) }
    // Runs again whenever the message changes. Calling onConsumeMessage after showing a message
    // lets the state return to null, so the same text can be shown again later.
    LaunchedEffect(state.message) {
        state.message?.let {
            holder.show(it)
            onConsumeMessage()
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        AppNavBar("订单详情", onBackClick = onBack)
        when {
            // The spinner appears only before any order has loaded. A reload keeps showing the
            // order already loaded.
            state.loading && state.order == null -> LoadingState(Modifier.padding(top = AppDimens.spaceLg))
            // Reached when there is no order and loading has stopped. It falls back to a fixed
            // text if there is no error message.
            state.order == null -> ErrorState(state.error ?: "订单加载失败", onRetry)
            else -> {
                val order = state.order
                ScrollColumn(Modifier.padding(horizontal = AppDimens.spaceMd)) {
                    StateChip(order.statusLabel, statusTone(order.status))
                    Spacer(Modifier.height(14.dp))
                    Text(
                        order.product.title,
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.h1.copy(fontSize = 25.sp, lineHeight = 37.5.sp)
                    )
                    Spacer(Modifier.height(24.dp))
                    AppCard {
                        with(OrderDetailCardContent(order)) { composeDetails() }
                    }
                    Spacer(Modifier.height(12.dp))
                    // Both buttons are disabled while busy, so a second request can't start during
                    // one already running.
                    if (order.isPending) {
                        AppBlockButton(
                            "取消兑换并退回金豆",
                            onClick = { dialog = "cancel" },
                            variant = ButtonVariant.Ghost,
                            enabled = !state.busy
                        )
                    }
                    if (order.isShippedPhysical) {
                        AppBlockButton(
                            "确认收货",
                            onClick = { dialog = "complete" },
                            enabled = !state.busy
                        )
                    }
                }
            }
        }
    }
    // Any action other than "cancel" is treated as "complete". Confirming closes the dialog first
    // and then runs the callback.
    dialog?.let { action ->
        ConfirmDialog(
            title = if (action == "cancel") "取消兑换？" else "确认收货？",
            message = if (action == "cancel") "取消后已扣除金豆将退回余额。" else "确认已收到商品后，订单将完成。",
            confirmText = "确认",
            loading = state.busy,
            onDismiss = { dialog = null },
            onConfirm = {
                dialog = null
                if (action == "cancel") onCancel() else onComplete()
            }
        )
    }
}
