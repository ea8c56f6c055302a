/*
 * Wraps the dialog controller's cancelDownload as a no-argument function object.
 */
package app.nav

import app.update.DialogController

class DismissFunction(private val dialogController: DialogController) : () -> Unit {
    override fun invoke() = dialogController.cancelDownload()
}
