/*
 * Gives every bottom sheet the same look: a Material3 ModalBottomSheet on the surface colour with
 * only the top corners rounded, and a custom grip in place of the default drag handle. The
 * caller's content goes into a full-width column padded like a page.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme

/** 通用底部弹层：顶部拖拽条，内容按页面边距排布；返回键、点击遮罩与下拉都会触发 [onDismiss]。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBottomSheet(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only the top corners get radiusLg, so the sheet's bottom edge stays square against the
    // screen edge.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = AppTheme.colors.surface,
        shape = RoundedCornerShape(topStart = AppDimens.radiusLg, topEnd = AppDimens.radiusLg),
        dragHandle = { drawSheetGrip() },
    ) {
        // navigationBarsPadding comes first, so the page padding and the spaceXl bottom gap are
        // measured from above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = AppTheme.spacing.padX)
                .padding(bottom = AppDimens.spaceXl),
            content = content,
        )
    }
}

/** 弹层顶部的拖拽条。 */
@Composable
fun drawSheetGrip() {
    // A 4dp-high bar with a 2dp corner radius has fully round ends, since the radius is half the
    // height.
    Box(
        modifier = Modifier
            .padding(vertical = AppDimens.spaceMd)
            .size(width = 36.dp, height = 4.dp)
            .background(AppTheme.colors.border, RoundedCornerShape(2.dp)),
    )
}
