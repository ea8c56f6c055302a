/*
 * No-argument function adapter whose every invocation calls the receiver's extract method.
 */
package app.nav

private class ExtractRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val extract = receiver::extract
    override fun invoke(): Unit = extract()
}
