/*
 * Shows one message's detail. The route builds a ViewModel scoped to the message id and passes its
 * state to the screen. The screen then shows a loading view, an error view with retry, or the
 * message card with title, publish label and body lines.
 */
package app.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.LocalContainer
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppCard
import app.ui.components.AppDivider
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.ScrollColumn
import app.ui.components.pageWidth

@Composable
fun MessageDetailRoute(messageId: String, onBack: () -> Unit) {
    val container = LocalContainer.current

    // Keying by messageId gives each id its own ViewModel in the store; without the key, a route
    // with another id would get back the instance built for the first id. The factory ignores
    // modelClass and always builds MessageDetailViewModel, hence the unchecked cast.
    val viewModel: MessageDetailViewModel = viewModel(
        key = messageId,
        factory = object : androidx.lifecycle.ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T = MessageDetailViewModel(container, messageId) as T
        },
    )
    // Reading viewModel.state subscribes to its snapshot state, so every update from load
    // recomposes the screen.
    MessageDetailScreen(state = viewModel.state, onBack = onBack, onRetry = viewModel::load)
}

@Composable
fun MessageDetailScreen(
    state: MessageDetailState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = AppTheme.colors
    val detail = state.detail

    Column(modifier = modifier.fillMaxSize().background(palette.background)) {
        AppNavBar(title = "公告详情", onBackClick = onBack)
        when {
            // The spinner shows only while loading with no detail yet, so a retry after a
            // successful load keeps the old content instead of blanking it.
            state.loading && detail == null -> LoadingState(
                modifier = Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX, vertical = AppTheme.spacing.contentTop),
            )

            // Reached when loading has ended without any detail, after a failed fetch; a null
            // error still shows the fixed fallback text.
            detail == null -> ErrorState(
                message = state.error ?: "消息加载失败",
                onRetry = onRetry,
                modifier = Modifier.fillMaxSize(),
            )

            else -> ScrollColumn {
                AppCard(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                    Text(detail.message.title, color = palette.textPrimary, style = AppTheme.typography.h3)
                    Spacer(Modifier.height(AppDimens.spaceSm))
                    // A null publishedAt is passed to formatPublishLabel as an empty string.
                    Text(
                        text = formatPublishLabel(detail.message.publishedAt.orEmpty()),
                        color = palette.textPrimary,
                        style = AppTheme.typography.body,
                    )
                    Spacer(Modifier.height(AppDimens.spaceMd))
                    AppDivider()
                    Spacer(Modifier.height(20.dp))
                    // A blank body falls back to the message's own content
                    val body = detail.body.ifBlank { detail.message.summary ?: "" }
                    val paragraphs = splitLines(body)
                    for (line in paragraphs) {
                        Text(
                            text = line,
                            color = palette.textSecondary,
                            style = AppTheme.typography.readBody,
                            modifier = Modifier.padding(bottom = 14.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * For example "Hi\n\n  there " yields two items, "Hi" and "there"; trim also removes the carriage
 * return of CRLF line endings.
 */
private fun splitLines(s: String): List<String> = s.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
