/*
 * Exposes a TeamViewModel's dismissInviteSheet as a no-argument function that forwards every call
 * to it.
 */
package app.nav

private class DismissInviteSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissInviteSheet = receiver::dismissInviteSheet
    override fun invoke(): Unit = dismissInviteSheet()
}
