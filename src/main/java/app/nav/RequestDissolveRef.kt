/*
 * Exposes a TeamViewModel's requestDissolve as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class RequestDissolveRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val requestDissolve = receiver::requestDissolve
    override fun invoke(): Unit = requestDissolve()
}
