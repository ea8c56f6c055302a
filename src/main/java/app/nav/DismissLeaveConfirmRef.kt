/*
 * Exposes a TeamViewModel's dismissLeaveConfirm as a no-argument function; each invocation
 * forwards directly to it.
 */
package app.nav

private class DismissLeaveConfirmRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissLeaveConfirm = receiver::dismissLeaveConfirm
    override fun invoke(): Unit = dismissLeaveConfirm()
}
