/*
 * Drives a product checkout screen through one Compose-observed state object that each method
 * replaces with a modified copy. Loading fetches the product, addresses, wallet balance and ad
 * config in parallel and merges them after all four finish. Submitting sends one add-to-cart
 * request and records either an order number and message or an error, which the UI later clears
 * through the dismiss and consume methods.
 */
package app.ui.shop

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.AdArea
import app.model.AdConfig
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class CheckoutViewModel(
    private val container: AppContainer,
    private val productId: String
) : ViewModel() {

    var uiState by mutableStateOf(ShopProductState())

    init {
        startLoading()
    }

    fun startLoading() {
        uiState = uiState.copy(loading = true, error = null)
        viewModelScope.launch { loadCheckout() }
    }

    /**
     * coroutineScope returns only after all four async calls complete, so the state is written
     * once per load.
     */
    private suspend fun loadCheckout() = coroutineScope {
        val productDeferred = async { container.shopRepository.fetchProduct(productId) }
        val addressDeferred = async { container.shopRepository.fetchAddresses() }
        val walletDeferred = async { container.walletRepository.balance() }
        val adDeferred = async { container.adsApi.fetchAdConfig() }

        val productResult = productDeferred.await()
        val addressResult = addressDeferred.await()
        val walletResult = walletDeferred.await()
        val adResult = adDeferred.await()

        val addrs = (addressResult as? Result.Ok)?.value ?: emptyList()
        // indexOfFirst returns -1 when no address is marked default, so [a, b(default)] gives 1
        // while [a, b] or an empty list gives 0.
        val defaultIdx = addrs.indexOfFirst { it.isDefault }.coerceAtLeast(0)

        val ad = (adResult as? Result.Ok)?.value ?: AdConfig.EMPTY

        // A failed wallet call keeps the balance already in state instead of clearing it.
        val balance = (walletResult as? Result.Ok)?.value?.balance ?: uiState.balance

        when (productResult) {
            is Result.Ok -> {
                uiState = uiState.copy(
                    loading = false,
                    error = null,
                    product = productResult.value,
                    addresses = addrs,
                    selectedAddressIndex = defaultIdx,
                    balance = balance,
                    nativeAd = AdArea.AdAreaEmpty
                )
            }
            is Result.Err -> {
                // On product failure only loading and error change, so earlier product and address
                // data remain.
                uiState = uiState.copy(loading = false, error = ErrorMessages.toMessage(productResult.error))
            }
        }
    }

    fun changeQuantity(delta: Int) {
        // Clamps to 1..99: at 99 a delta of +1 stays 99, and the unchanged value skips the state
        // write.
        val next = (uiState.quantity + delta).coerceIn(1, 99)
        if (next != uiState.quantity) {
            uiState = uiState.copy(quantity = next)
        }
    }

    fun dismissDialog() {
        uiState = uiState.copy(message = null)
    }

    fun consumePlacedOrder() {
        uiState = uiState.copy(placedOrderNo = null)
    }

    fun dismissBindPrompt() {
        uiState = uiState.copy(bindRequired = false)
    }

    fun submitOrder() {
        // submitting is set before the launch, so repeated taps while a request is pending return
        // here.
        if (uiState.submitting) return
        if (container.storage.accessToken.isNullOrBlank()) {
            uiState = uiState.copy(bindRequired = true)
            return
        }
        val product = uiState.product ?: return

        // Physical products need a selected address; virtual ones skip this check and send a null
        // addressId.
        if (!product.isVirtual() && uiState.selectedAddress == null) {
            uiState = uiState.copy(message = "请先添加收货地址")
            return
        }

        uiState = uiState.copy(submitting = true)
        viewModelScope.launch {
            // A fresh UUID per submission means each call, including a retry after a failure,
            // carries a different idempotency key.
            val result = container.shopRepository.addToCart(
                productId = product.id,
                quantity = uiState.quantity,
                addressId = if (!product.isVirtual()) uiState.selectedAddress?.id else null,
                idempotencyKey = UUID.randomUUID().toString()
            )
            when (result) {
                is Result.Ok -> {
                    uiState = uiState.copy(
                        submitting = false,
                        placedOrderNo = result.value.orderNo,
                        message = "兑换成功，可在「我的订单」查看进度"
                    )
                }
                is Result.Err -> {
                    // An error with this code raises the bind prompt instead of showing a message.
                    val noToken = result.error.code == 20008
                    uiState = uiState.copy(
                        submitting = false,
                        bindRequired = noToken,
                        message = if (!noToken) ErrorMessages.toMessage(result.error) else null
                    )
                }
            }
        }
    }

    fun refresh() {
        // Unlike startLoading, the loading flag is not set, so current content stays visible until
        // the reload replaces it.
        viewModelScope.launch { loadCheckout() }
    }

    fun selectAddress(index: Int) {
        uiState = uiState.copy(selectedAddressIndex = index)
    }

    fun showNative(host: ViewGroup) {
        uiState.nativeAd
    }


}
