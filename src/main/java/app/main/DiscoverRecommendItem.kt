/*
 * Renders the recommendation slot of a lazy list when there is no knowledge content: an error
 * block if the wallet state carries an encyclopedia error, otherwise an empty state.
 */
package app.main

import app.ui.components.ErrorState
import app.ui.components.EmptyState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
internal class DiscoverRecommendItem(
    private val state: WalletUiState,
    private val onRetry: () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderRecommendItem() {
        // Both branches wire onRetry, so the error's retry and the empty state's action button
        // trigger the same callback.
        if (state.encyclopediaError != null) {
            ErrorState(state.encyclopediaError, onRetry)
        } else {
            EmptyState(
                title = "\u6682\u65e0\u63a8\u8350\u77e5\u8bc6",
                actionLabel = "\u5237\u65b0",
                onAction = onRetry,
                message = "\u7a0d\u540e\u518d\u6765\u770b\u770b",
            )
        }
    }
}
