/*
 * Exposes a TeamViewModel's requestLeave as a no-argument function, forwarding every call to it.
 */
package app.nav

private class RequestLeaveRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val requestLeave = receiver::requestLeave
    override fun invoke(): Unit = requestLeave()
}
