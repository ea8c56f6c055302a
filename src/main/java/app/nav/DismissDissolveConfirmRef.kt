/*
 * Exposes a TeamViewModel's dismissDissolveConfirm as a no-argument function; each invocation
 * forwards directly to it.
 */
package app.nav

private class DismissDissolveConfirmRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissDissolveConfirm = receiver::dismissDissolveConfirm
    override fun invoke(): Unit = dismissDissolveConfirm()
}
