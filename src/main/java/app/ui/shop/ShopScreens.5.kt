/*
 * Builds the addresses screen from a view model made with the container read from the composition,
 * and holds small state helpers, a lifecycle hook and constant tables for the shop screens. The
 * address screen's callbacks go straight to the view model, except that the save callback first
 * turns a null province, city or district into an empty string. The lifecycle hook works with a
 * Boolean state that starts true, so the first resume is skipped and each later resume refreshes
 * the checkout data.
 */
package app.ui.shop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.ShopAddress
import app.model.ShopOrder
import app.model.ShopProduct
import app.locals.AppLocals

@Composable
internal fun ShopAddressesScreen(onBack: () -> Unit) {
    val container = AppLocals.container.current
    // The factory ignores modelClass and always builds ShopAddressesViewModel, so the unchecked
    // cast holds only because this call asks for that type.
    val viewModel: ShopAddressesViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                ShopAddressesViewModel(container) as T
        },
    )
    val state = viewModel.state
    ShopAddressesScreen(
        state = state,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onRetry = viewModel::loadAddresses,
        onSave = { address, receiver, phone, province, city, district, detail, isDefault ->
            viewModel.saveAddress(address, receiver, phone, province.orEmpty(), city.orEmpty(), district.orEmpty(), detail, isDefault)
        },
        onDelete = viewModel::deleteAddress,
        onConsumeMessage = viewModel::clearError,
    )
}

/**
 * Starts true so that onResumeEvent treats the next resume as the first one.
 */
private fun createTrueState(): MutableState<Boolean> = mutableStateOf(true)

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun readAddress(state: MutableState<ShopAddress?>): ShopAddress? = state.value

private fun setFlag(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

private fun setAddress(state: MutableState<ShopAddress?>, address: ShopAddress) {
    state.value = address
}

/**
 * Adds the observer now and removes it when the effect leaves or restarts, so each run of the
 * effect holds at most one observer.
 */
private fun DisposableEffectScope.observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    checkoutViewModel: CheckoutViewModel,
    state: MutableState<Boolean>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        onResumeEvent(checkoutViewModel, state, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

private fun readFlagValue(state: MutableState<Boolean>): Boolean = state.value

// The first resume only clears the flag; every later resume refreshes.
private fun onResumeEvent(
    checkoutViewModel: CheckoutViewModel,
    state: MutableState<Boolean>,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // Other events do nothing. With the flag true, the sequence resume, pause, resume first clears
    // the flag and then refreshes once.
    if (event == Lifecycle.Event.ON_RESUME) {
        if (readFlag(state)) {
            setFlag(state, false)
        } else {
            checkoutViewModel.refresh()
        }
    }
}

private fun updateFlag(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

private fun readSelectedAddress(state: MutableState<ShopAddress?>): ShopAddress? = state.value

private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

private val statusFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE"),
)

/**
 * Matches opening or closing tags that start with a letter, such as <p> or </div>, up to the first
 * >. Text like "< 5" does not match.
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")
