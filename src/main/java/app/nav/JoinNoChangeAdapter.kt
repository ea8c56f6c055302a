/*
 * Wraps a TeamViewModel as a one-argument String function, passing each string unchanged to
 * onJoinNoChange.
 */
package app.nav

private class JoinNoChangeAdapter(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    private val onJoinNoChange = receiver::onJoinNoChange
    override fun invoke(p1: String): Unit = onJoinNoChange(p1)
}
