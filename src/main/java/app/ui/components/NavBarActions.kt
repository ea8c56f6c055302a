package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** 顶栏右侧操作区：当前没有操作按钮。 */
@Composable
fun RowScope.NavBarActions() {
}
