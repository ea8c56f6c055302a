/*
 * Exposes a TeamViewModel's loadMoreMembers as a no-argument function that forwards every call to
 * it.
 */
package app.nav

private class LoadMoreMembersRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val loadMoreMembers = receiver::loadMoreMembers
    override fun invoke(): Unit = loadMoreMembers()
}
