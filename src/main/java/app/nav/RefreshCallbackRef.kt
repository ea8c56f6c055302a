/*
 * Wraps a CategoryRepository as a no-argument function that calls its refresh.
 */
package app.nav

import app.ui.messages.CategoryRepository

class RefreshCallbackRef(private val receiver: CategoryRepository) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
