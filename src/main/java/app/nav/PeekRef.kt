/*
 * No-argument function adapter whose every invocation calls the receiver's verifyTeamCode method.
 */
package app.nav

private class PeekRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val peek = receiver::verifyTeamCode
    override fun invoke(): Unit = peek()
}
