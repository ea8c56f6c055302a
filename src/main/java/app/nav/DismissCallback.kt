/*
 * Wraps the dialog's download cancellation as a no-argument function value.
 */
package app.nav

import app.update.DialogController

class DismissCallback(private val dialog: DialogController) : () -> Unit {

    override fun invoke() {
        dialog.cancelDownload()
    }

}
