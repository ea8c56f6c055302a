/*
 * Holds the address list screen's state and runs load, save and delete through the shop repository
 * on viewModelScope. Each action first sets a flag in state at once, then launches a coroutine
 * that awaits a Result and maps Ok or Err into a copy of state. Save and delete end by calling
 * loadAddresses so the list shows the change. Error values become text through ErrorMessages.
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
import app.model.ShopAddress
import kotlinx.coroutines.launch
import org.json.JSONObject

class ShopAddressesViewModel(
    private val container: AppContainer
) : ViewModel() {
    /**
     * Compose snapshot state that only this class writes, so the UI recomposes each time a new
     * copy is assigned.
     */
    var state by mutableStateOf(ShopAddressesState())
        private set

    /**
     * Starts fetching on creation, which matches the loading = true default.
     */
    init {
        loadAddresses()
    }

    fun clearError() {
        val current = state
        state = current.copy(message = null)
    }

    fun deleteAddress(address: ShopAddress) {
        val current = state
        // Set before the launch so the UI can block input at once; it is reset only when the
        // result arrives.
        state = current.copy(submitting = true)
        viewModelScope.launch {
            val result = container.shopRepository.deleteAddress(address.id)
            val newState = when (result) {
                is Result.Ok -> {
                    // State is read again after the suspend call instead of reusing current, so
                    // changes made meanwhile, such as a finished reload, are kept.
                    val currentState = state
                    // deletedTick grows by one per success, for example 0 to 1, so observers can
                    // react to every delete even when the message text is the same.
                    currentState.copy(submitting = false, message = "地址已删除", deletedTick = currentState.deletedTick + 1)
                }
                is Result.Err -> {
                    val currentState = state
                    currentState.copy(submitting = false, message = ErrorMessages.toMessage(result.error))
                }
            }
            state = newState
            // Reloads after both success and failure.
            loadAddresses()
        }
    }

    fun loadAddresses() {
        val current = state
        // Clears the old error so it is not shown while the new request runs.
        state = current.copy(loading = true, error = null)
        viewModelScope.launch {
            val result = container.shopRepository.fetchAddresses()
            val newState = when (result) {
                is Result.Ok -> {
                    val currentState = state
                    // Both branches reset loading and refreshing, so a refresh indicator stops
                    // whether the fetch works or fails.
                    currentState.copy(loading = false, refreshing = false, items = result.value, error = null)
                }
                is Result.Err -> {
                    val currentState = state
                    currentState.copy(
                        loading = false,
                        refreshing = false,
                        error = ErrorMessages.toMessage(result.error)
                    )
                }
            }
            state = newState
        }
    }

    fun refresh() {
        val current = state
        // loadAddresses then also sets loading, so both flags stay true until the fetch ends.
        state = current.copy(refreshing = true)
        loadAddresses()
    }

    fun saveAddress(
        address: ShopAddress?,
        receiver: String,
        phone: String,
        province: String,
        city: String,
        district: String,
        detail: String,
        isDefault: Boolean
    ) {
        val current = state
        state = current.copy(submitting = true)
        viewModelScope.launch {
            // Every text field is trimmed before sending, and is_default is sent as a JSON
            // boolean.
            val payload = JSONObject()
                .put("receiver", receiver.trim())
                .put("phone", phone.trim())
                .put("province", province.trim())
                .put("city", city.trim())
                .put("district", district.trim())
                .put("detail", detail.trim())
                .put("is_default", isDefault)
            // An existing address is updated, otherwise a new one is added
            val result = if (address != null) {
                container.shopRepository.updateAddress(address.id, payload)
            } else {
                container.shopRepository.addAddress(payload)
            }
            val newState = when (result) {
                is Result.Ok -> {
                    val currentState = state
                    // savedTick counts successful saves, for example 2 to 3, so each save can be
                    // detected even with a repeated message.
                    currentState.copy(submitting = false, message = "地址已保存", savedTick = currentState.savedTick + 1)
                }
                is Result.Err -> {
                    val currentState = state
                    currentState.copy(submitting = false, message = ErrorMessages.toMessage(result.error))
                }
            }
            state = newState
            // The list is reloaded after both success and failure.
            loadAddresses()
        }
    }
}
