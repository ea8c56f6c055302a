/*
 * Keeps one shared lazy-list item lambda that shows the placeholder for an empty income and
 * expense record list.
 */
package wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.EmptyState

private object WalletTxSingletons {
    val emptyRecordsLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState("暂无收支记录")
    }
}
