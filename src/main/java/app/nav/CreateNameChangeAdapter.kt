/*
 * Wraps a TeamViewModel as a one-argument String function, passing each string unchanged to
 * onCreateNameChange.
 */
package app.nav

private class CreateNameChangeAdapter(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    private val onCreateNameChange = receiver::onCreateNameChange
    override fun invoke(p1: String): Unit = onCreateNameChange(p1)
}
