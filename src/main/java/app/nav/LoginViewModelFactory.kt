/*
 * Factory that ignores the requested class and extras and always builds a BindPhoneViewModel from
 * the container.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.login.BindPhoneViewModel

class LoginViewModelFactory(
    private val container: AppContainer,
    private val initialMode: String,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Login mode is on only for the exact string "login", so "bind" or "Login" both give
        // false.
        return BindPhoneViewModel(container, initialMode == "login") as T
    }
}
