/*
 * Holds the message screen's state as an observable Compose value and reloads it from the message
 * API. startLoading, refresh and selectCode mark the state busy, cancel the running load and
 * launch loadMessages in the view model scope. Loading starts once, on construction.
 */
package app.ui.messages

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.ContentMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

public class CategoryRepository(private val container: AppContainer) : ViewModel() {

    public final var state: MessagesState by mutableStateOf<MessagesState>(MessagesState())
        private set

    private var loadJob: Job? = null

    init {
        startLoading()
    }

    fun updateState(m: MessagesState) {
        state = m
    }

    private suspend fun loadMessages() {
        // selectedCode is read when the call runs, so selectCode must store the new code before it
        // calls startLoading.
        val result = container.messageApi.listMessages(categoryCode = state.selectedCode)
        when (result) {
            is Result.Ok -> {
                val page = result.value
                updateState(
                    state.copy(
                    loading = false,
                    refreshing = false,
                    items = page.items,
                    filters = mergeFilters(state.filters, page.items),
                    error = null
                    )
                )
            }
            is Result.Err -> {
                // On failure the items and filters from the last good load stay, and only the
                // error text is set.
                updateState(
                    state.copy(
                    loading = false,
                    refreshing = false,
                    error = ErrorMessages.toMessage(result.error)
                    )
                )
            }
        }
    }

    fun startLoading() {
        updateState(state.copy(loading = true, error = null))
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loadMessages()
        }
    }

    // Appends a filter for every category found in the items that is not listed yet.
    fun mergeFilters(current: List<MessageFilter>, items: List<ContentMessage>): List<MessageFilter> {
        val map = current.toMutableList()
        for (item in items) {
            // Items that lack either a code or a name add no filter.
            val code = item.categoryCode ?: continue
            val name = item.categoryName ?: continue
            // A code already present keeps its first name; for example, two items with code A add
            // one filter.
            if (map.any { it.code == code }) continue
            map.add(MessageFilter(code = code, name = name))
        }
        return map
    }

    fun refresh() {
        // A refresh already running blocks another one, but a plain load does not.
        if (state.refreshing) return
        updateState(state.copy(refreshing = true))
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loadMessages()
        }
    }

    fun selectCode(code: String?) {
        // Choosing the code that is already selected, null included, does nothing.
        if (state.selectedCode == code) return
        updateState(state.copy(selectedCode = code))
        startLoading()
    }
}
