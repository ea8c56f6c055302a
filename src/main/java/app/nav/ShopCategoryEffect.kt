package app.nav

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import app.ui.shop.ShopViewModel2
import kotlinx.coroutines.CoroutineScope

// Applies a category id handed over through the back stack entry, then clears it.
class ShopCategoryEffect(
  private val categoryState: State<String?>,
  private val viewModel: ShopViewModel2,
  private val entry: NavBackStackEntry,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val categoryToApply: String? = categoryState.value
    // Clearing the handle after applying stops the same category from being selected again on a
    // later run of this effect.
    if (categoryToApply != null) {
      viewModel.selectCategory(categoryToApply)
      entry.savedStateHandle["shopCategoryId"] = null
    }
  }
}
