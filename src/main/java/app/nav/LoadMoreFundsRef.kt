/*
 * Exposes a TeamViewModel's loadMoreFunds as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class LoadMoreFundsRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val loadMoreFunds = receiver::loadMoreFunds
    override fun invoke(): Unit = loadMoreFunds()
}
