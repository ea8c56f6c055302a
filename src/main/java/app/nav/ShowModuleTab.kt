package app.nav

import androidx.compose.runtime.Composable
import app.ui.components.HouseAdItem
import app.ui.components.NavTab
import app.ui.components.TabScaffold

/** 模块页：是可见 Tab 时带底部栏，否则整页显示。 */
@Composable
fun ShowModuleTab(
    current: NavTab,
    tabs: Set<NavTab>,
    onTabSelected: (NavTab) -> Unit,
    onItemSelected: (HouseAdItem) -> Unit,
    content: @Composable () -> Unit,
) {
    if (current in tabs) TabScaffold(current, onTabSelected, onItemSelected) { content() } else content()
}
