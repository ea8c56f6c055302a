/*
 * Wraps the dialog's download start as a no-argument function value.
 */
package app.nav

import app.update.DialogController

class StartCallback(private val dialog: DialogController) : () -> Unit {

    override fun invoke() {
        dialog.startDownload()
    }

}
