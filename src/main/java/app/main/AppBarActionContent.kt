/*
 * Draws one bell icon button in an app bar row and passes each tap straight to the onClick
 * callback.
 */
package app.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.ui.components.AppIconButton
import app.ui.components.AppIcons

internal class AppBarActionContent(
    private val onClick: () -> Unit,
) {
    @Composable
    fun RowScope.Content() {
        AppIconButton(icon = AppIcons.Bell, contentDescription = "消息中心", onClick = onClick)
    }
}
