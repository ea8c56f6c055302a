/*
 * Exposes a TeamViewModel's openInviteSheet as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class OpenInviteSheetRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val openInviteSheet = receiver::openInviteSheet
    override fun invoke(): Unit = openInviteSheet()
}
