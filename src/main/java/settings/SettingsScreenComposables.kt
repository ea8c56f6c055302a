/*
 * Provides a reusable composable lambda with a RowScope receiver that renders NavBarActions inside
 * a row slot.
 */
package settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.ui.components.NavBarActions

object SettingsScreenComposables {
    val navBarLambda: @Composable (RowScope.() -> Unit) = { NavBarActions() }
}
