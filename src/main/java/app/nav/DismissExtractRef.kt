/*
 * Exposes a TeamViewModel's dismissExtract as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class DismissExtractRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val dismissExtract = receiver::dismissExtract
    override fun invoke(): Unit = dismissExtract()
}
