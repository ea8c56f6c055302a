/*
 * Connects a product checkout screen to a CheckoutViewModel built for one product id. State flows
 * from the view model's uiState into ShopProductScreen, and user actions flow back through method
 * references. Effects handle the message and the placed order number each time they change, and a
 * saved visibility flag triggers a reload when the screen resumes after being stopped.
 */
package app.ui.shop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.locals.AppLocals
import app.ui.components.HouseAdItem
import app.ui.components.LocalAppMessage

private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Group 1 captures the src value without surrounding quotes, so <IMG src='a.png' alt=x> yields
 * a.png.
 */
private val imgTagPattern = Regex(
    "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
    RegexOption.IGNORE_CASE,
)

/**
 * Matches any opening or closing tag whose name starts with a letter, such as <p> or </div>.
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")

@Composable
fun ShopProductRoute(
    productId: String,
    onBack: () -> Unit,
    onOpenBindPhone: () -> Unit,
    onOpenAddresses: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenOrder: (String) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
) {
    val container = AppLocals.container.current
    // Keying by productId gives each product its own view model instance. The factory ignores
    // modelClass and extras and always builds a CheckoutViewModel.
    val viewModel = viewModel<CheckoutViewModel>(
        key = productId,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return CheckoutViewModel(container, productId) as T
            }
        },
    )
    val state = viewModel.uiState
    val messageHost = LocalAppMessage.current
    // Reruns whenever the message changes; a null message does nothing.
    LaunchedEffect(key1 = state.message) {
        val message = state.message
        if (message != null) {
            messageHost.show(message)
            viewModel.dismissDialog()
        }
    }
    // The effect only reruns when the order number changes, so the same number arriving twice does
    // not navigate twice.
    LaunchedEffect(key1 = state.placedOrderNo) {
        val orderNo = state.placedOrderNo
        if (orderNo != null) {
            viewModel.consumePlacedOrder()
            onOpenOrder(orderNo)
        }
    }
    // Starts true so the first ON_RESUME does not reload. After ON_STOP sets it false, the next
    // ON_RESUME calls startLoading and resets it to true.
    val visibleState = rememberSaveable { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reloads when the screen is resumed after having been stopped.
    DisposableEffect(key1 = lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (!visibleState.value) {
                        viewModel.startLoading()
                    }
                    visibleState.value = true
                }
                Lifecycle.Event.ON_STOP -> visibleState.value = false
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the screen leaves keeps duplicate
        // observers from triggering extra reloads.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    ShopProductScreen(
        state = state,
        onBack = onBack,
        onRetry = viewModel::startLoading,
        onSelectAddress = viewModel::selectAddress,
        onQuantity = viewModel::changeQuantity,
        onExchange = viewModel::submitOrder,
        onDismissBindPrompt = viewModel::dismissBindPrompt,
        onOpenBindPhone = onOpenBindPhone,
        onOpenAddresses = onOpenAddresses,
        onOpenOrders = onOpenOrders,
        onShowNative = viewModel::showNative,
        onOpenHouseAd = onOpenHouseAd,
    )
}
