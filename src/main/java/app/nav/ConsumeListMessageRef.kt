/*
 * Wraps a FeedbackViewModel2 as a no-argument function that calls reset().
 */
package app.nav

import app.feedback.FeedbackViewModel2

class ConsumeListMessageRef(val receiver: FeedbackViewModel2) : () -> Unit {
    override fun invoke() = receiver.reset()
}
