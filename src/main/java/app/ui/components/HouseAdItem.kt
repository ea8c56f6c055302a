/*
 * Entry for a house ad: icon, gold flag, text and a navigation target.
 */
package app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class HouseAdItem(
    val icon: ImageVector,
    val gold: Boolean,
    val title: String,
    val subtitle: String,
    val target: NavActionType,
)
