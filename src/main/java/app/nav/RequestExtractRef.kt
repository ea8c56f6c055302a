/*
 * Exposes a TeamViewModel's requestExtract as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class RequestExtractRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val requestExtract = receiver::requestExtract
    override fun invoke(): Unit = requestExtract()
}
