/*
 * Builds a ProfileViewModel from the shared container whatever class is requested, ignoring the
 * creation extras, and casts it unchecked to the requested type T.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.profile.ProfileViewModel

class ProfileViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return app.profile.ProfileViewModel(container) as T
    }
}
