/*
 * Presents as a no-argument function whose every invocation calls the receiver's createTeam
 * method.
 */
package app.nav

private class SubmitCreateRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val submitCreate = receiver::createTeam
    override fun invoke(): Unit = submitCreate()
}
