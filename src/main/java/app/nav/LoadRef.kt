/*
 * No-argument function adapter whose every invocation calls the receiver's load method.
 */
package app.nav

private class LoadRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val load = receiver::load
    override fun invoke(): Unit = load()
}
