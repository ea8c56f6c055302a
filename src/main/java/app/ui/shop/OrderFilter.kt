package app.ui.shop

/**
 * Data class, so two filters are equal when both label and status match.
 */
data class OrderFilter(
    val label: String,
    val status: String?,
)
