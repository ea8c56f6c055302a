/*
 * Bundles an icon, three display strings and a click callback into one entry.
 */
package app.ui.task

import androidx.compose.ui.graphics.vector.ImageVector

data class SystemEntry(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val action: String,
    val onClick: () -> Unit
)
