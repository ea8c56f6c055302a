/*
 * No-argument function adapter whose every invocation calls the receiver's leaveTeam method.
 */
package app.nav

private class LeaveRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val leave = receiver::leaveTeam
    override fun invoke(): Unit = leave()
}
