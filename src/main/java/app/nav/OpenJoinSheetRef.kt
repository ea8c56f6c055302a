/*
 * Exposes a TeamViewModel's openJoinSheet as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class OpenJoinSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val openJoinSheet = receiver::openJoinSheet
    override fun invoke(): Unit = openJoinSheet()
}
