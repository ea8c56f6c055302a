/*
 * Pairs a navigation tab with its display label.
 */
package app.ui.components

data class TabItem(
    val tab: NavTab,
    val label: String,
)
