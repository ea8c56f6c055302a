/*
 * Exposes a TeamViewModel's dismissCreateSheet as a no-argument function that forwards every call
 * to it.
 */
package app.nav

private class DismissCreateSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissCreateSheet = receiver::dismissCreateSheet
    override fun invoke(): Unit = dismissCreateSheet()
}
