/*
 * Exposes a TeamViewModel's openCreateSheet as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class OpenCreateSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val openCreateSheet = receiver::openCreateSheet
    override fun invoke(): Unit = openCreateSheet()
}
