/*
 * Draws a section header whose label and action text are looked up in the config's discover
 * section by key, each with a default string. The action calls the supplied callback.
 */
package app.main

import app.ui.components.SectionHeader
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.AppUiConfig
import app.model.TextSection
internal class RecommendHeader(
    private val config: AppUiConfig,
    private val onAction: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(
            label = config.getText(TextSection.DISCOVER, "recommend_title", "知识推荐"),
            actionLabel = config.getText(TextSection.DISCOVER, "recommend_action", "全部知识"),
            onActionClick = onAction,
        )
    }
}
