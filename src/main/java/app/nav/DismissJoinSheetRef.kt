/*
 * Exposes a TeamViewModel's dismissJoinSheet as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class DismissJoinSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissJoinSheet = receiver::dismissJoinSheet
    override fun invoke(): Unit = dismissJoinSheet()
}
