/*
 * Shows a full-screen placeholder page for a feature that is not open yet: a navigation bar whose
 * back action calls onBack, above an empty-state message.
 */
package app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** 功能暂未开放时的页面：导航顶栏加空态提示。 */
@Composable
fun FeatureUnavailable(
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        AppNavBar(
            title = "功能暂未开放",
            onBackClick = onBack,
        )
        EmptyState(
            title = "功能暂未开放",
            message = "试试其他赚取与兑换方式",
        )
    }
}
