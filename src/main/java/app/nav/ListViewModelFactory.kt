/*
 * Supplies a ViewModelProvider.Factory that builds a FeedbackViewModel2 from the shared
 * AppContainer.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.feedback.FeedbackViewModel2

class ListViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    /**
     * Every request returns a FeedbackViewModel2, so callers must ask for that class; modelClass
     * and extras are not read.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return FeedbackViewModel2(container) as T
    }
}
