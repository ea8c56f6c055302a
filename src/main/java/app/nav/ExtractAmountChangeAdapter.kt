/*
 * Wraps a TeamViewModel as a one-argument String function, handing each string unchanged to
 * onExtractAmountChange.
 */
package app.nav

private class ExtractAmountChangeAdapter(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    private val onExtractAmountChange = receiver::onExtractAmountChange
    override fun invoke(p1: String): Unit = onExtractAmountChange(p1)
}
