/*
 * Builds view models for a ViewModelProvider, creating a fresh TeamViewModel from the shared
 * AppContainer on every create call, whatever modelClass or extras are passed.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.team.TeamViewModel

internal class GroupViewModelFactory(
    private val appContainer: AppContainer
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked, so the result only matches the requested type when modelClass is
     * TeamViewModel or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        TeamViewModel(appContainer) as T
}
