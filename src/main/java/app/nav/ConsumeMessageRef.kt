/*
 * Adapts a TeamViewModel to a no-argument function by forwarding each call to its consumeMessage.
 */
package app.nav

private class ConsumeMessageRef(
    private val receiver: app.team.TeamViewModel
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    private val consumeMessage = receiver::consumeMessage
    override fun invoke(): Unit = consumeMessage()
}
