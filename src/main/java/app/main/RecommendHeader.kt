package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.AppUiConfig
import app.model.TextSection
import app.ui.components.CardComponents

/**
 * Section header whose texts come from config, with built-in fallbacks.
 */
internal class RecommendHeader(
    private val config: AppUiConfig,
    private val onAction: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        CardComponents.SectionHeader(
            title = config.getText(TextSection.DISCOVER, "recommend_title", "知识推荐"),
            actionText = config.getText(TextSection.DISCOVER, "recommend_action", "全部知识"),
            onAction = onAction,
        )
    }
}
