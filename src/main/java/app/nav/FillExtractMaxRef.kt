/*
 * Exposes a TeamViewModel's fillExtractMax as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class FillExtractMaxRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val fillExtractMax = receiver::fillExtractMax
    override fun invoke(): Unit = fillExtractMax()
}
