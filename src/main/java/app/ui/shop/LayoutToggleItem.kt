/*
 * Builds the list header: a sort bar beside a layout toggle. The sort bar takes all width left
 * after the fixed 48dp toggle and reports choices through onSortChange. The toggle writes a shared
 * MutableState<Int>, so composables reading it recompose after each tap.
 */
package app.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.tappable

private class LayoutToggleItem(
    private val shopState: ShopState,
    private val onSortChange: (Int) -> Unit,
    private val layoutState: MutableState<Int>,
    private val colors: AppColors
) {
  @Composable
  fun LazyItemScope.composeItem() {
    Row(Modifier.fillMaxWidth().padding(horizontal = AppTheme.spacing.padX), Arrangement.Start, Alignment.CenterVertically) {
      ShopSortBar(shopState.sortIndex, onSortChange, Modifier.weight(1f))
      // Layout mode: 1 = single column, 2 = two columns
      Box(Modifier.size(48.dp).semantics { selected = true }.tappable { layoutState.value = if (layoutState.value == 1) 2 else 1 }, Alignment.Center) {
        // Icon and label describe the mode a tap switches to: single-column mode (1) offers the
        // grid, and two-column mode offers the list.
        val vector = if (layoutState.value == 1) AppIcons.Grid else AppIcons.List
        val description = if (layoutState.value == 1) "切换双列" else "切换单列"
        Icon(vector, contentDescription = description, modifier = Modifier.size(24.dp), tint = colors.textPrimary)
      }
    }
  }
}
