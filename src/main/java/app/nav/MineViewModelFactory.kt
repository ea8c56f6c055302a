/*
 * Creates a MineViewModel bound to the container and replay flag; modelClass and extras are
 * ignored, so the same model type is always returned.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import app.core.AppContainer
import app.guide.MineViewModel

class MineViewModelFactory(private val container: AppContainer, private val replay: Boolean) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        MineViewModel(container, replay) as T
}
