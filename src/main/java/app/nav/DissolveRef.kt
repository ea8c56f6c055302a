/*
 * Presents as a no-argument function whose every invocation calls the receiver's disbandTeam.
 */
package app.nav

private class DissolveRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dissolve = receiver::disbandTeam
    override fun invoke(): Unit = dissolve()
}
