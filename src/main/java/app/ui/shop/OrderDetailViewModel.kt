/*
 * Holds the Compose-observed state for one order's detail screen and runs its load and two
 * order-changing actions. Creating the view model starts a fetch at once. Cancel and
 * confirm-receipt both go through runAction, which marks the state busy, awaits the repository
 * call and then either swaps in the returned order with a success message or sets an error
 * message. Load results use the separate loading and error fields, while actions report through
 * message.
 */
package app.ui.shop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.ShopOrder
import kotlinx.coroutines.launch

class OrderDetailViewModel(
    private val container: AppContainer,
    private val orderNo: String
) : ViewModel() {
    /**
     * Every change assigns a fresh copy of the immutable state, and Compose recomposes readers of
     * this property when it is reassigned.
     */
    var state by mutableStateOf(ShopOrderDetailState())
        private set

    init {
        loadOrder()
    }

    fun runAction(message: String, action: suspend () -> Result<ShopOrder>) {
        // Busy is set before the coroutine starts, so the screen can show progress at once. The
        // copy inside the coroutine is taken after the call finishes, so changes made in the
        // meantime are kept. On failure the old order is left in place.
        state = state.copy(busy = true)
        viewModelScope.launch {
            // Both success and failure are reported through the one-shot message
            state = when (val result = action()) {
                is Result.Ok -> state.copy(
                    busy = false,
                    order = result.value,
                    message = message
                )

                is Result.Err -> state.copy(
                    busy = false,
                    message = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun cancelOrder() {
        // The text passed here is shown only if the repository call succeeds.
        runAction("订单已取消，金豆已退回余额") {
            container.shopRepository.cancelOrder(orderNo)
        }
    }

    fun confirmReceipt() {
        runAction("已确认收货") {
            container.shopRepository.completeOrder(orderNo)
        }
    }

    /**
     * Only the one-shot message is cleared. The load error stays until loadOrder runs again.
     */
    fun clearError() {
        state = state.copy(message = null)
    }

    fun loadOrder() {
        // Clearing error first lets a retry hide the old failure while it loads. On failure, order
        // keeps its earlier value, which is null on the first load.
        state = state.copy(loading = true, error = null)
        viewModelScope.launch {
            state = when (val result = container.shopRepository.fetchOrder(orderNo)) {
                is Result.Ok -> state.copy(
                    loading = false,
                    order = result.value,
                    error = null
                )

                is Result.Err -> state.copy(
                    loading = false,
                    error = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }
}
