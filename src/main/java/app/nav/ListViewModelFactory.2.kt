/*
 * Builds a CategoryRepository from the shared AppContainer for every request, ignoring the
 * requested model class and the creation extras, then casts it to the caller's type.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.ui.messages.CategoryRepository

internal class ListViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        CategoryRepository(container) as T
}
