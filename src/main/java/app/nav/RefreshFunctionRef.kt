/*
 * Adapts a CategoryRepository's refresh into a plain () -> Unit callback.
 */
package app.nav

import app.ui.messages.CategoryRepository

class RefreshFunctionRef(private val receiver: CategoryRepository) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
