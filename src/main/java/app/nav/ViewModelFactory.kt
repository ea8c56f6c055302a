/*
 * Builds a TeamViewModel from the shared AppContainer for every request, ignoring the requested
 * class and extras; NavHostContent passes it to viewModel for the Mine tab.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.team.viewmodel.TeamViewModel
import app.core.AppContainer

internal class ViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        TeamViewModel(container) as T
}
