/*
 * Presents as a no-argument function whose every invocation calls the receiver's joinTeam method.
 */
package app.nav

private class SubmitJoinRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val submitJoin = receiver::joinTeam
    override fun invoke(): Unit = submitJoin()
}
