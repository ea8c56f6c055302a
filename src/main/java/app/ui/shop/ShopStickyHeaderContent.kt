/*
 * Draws the category filter as one lazy-list item: a full-width column on the surface colour,
 * padded inside, that holds a FilterRow bound to the state's category names and selected index.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.theme.AppDimens
import app.theme.AppTheme
import app.theme.AppColors
import app.ui.components.FilterRow

class ShopStickyHeaderContent(
    private val colors: AppColors,
    private val state: ShopState,
    private val onSelect: (Int) -> Unit
) {
    @Composable
    fun drawStickyHeader(scope: LazyItemScope) {
        // Background comes before padding, so the surface colour also fills the padded area.
        val modifier = Modifier
            .fillMaxWidth()
            .background(colors.surface)
        // Each side gets spaceLg plus spaceSm of horizontal inset, and the top and bottom get
        // spaceMd.
        val modifier2 = modifier.padding(
            start = AppDimens.spaceLg + AppDimens.spaceSm,
            top = AppDimens.spaceMd,
            end = AppDimens.spaceLg + AppDimens.spaceSm,
            bottom = AppDimens.spaceMd
        )
        Column(
            modifier = modifier2,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // No selection is kept here. The highlight follows state.categoryIndex, so a tap shows
            // only after onSelect updates that state.
            FilterRow(options = state.categoryNames, selectedIndex = state.categoryIndex, onSelect = onSelect)
        }
    }
}
