/*
 * Adapts FeedbackViewModel2.load to an (Int) -> Unit, passing the integer straight through.
 */
package app.nav

import app.feedback.FeedbackViewModel2

class LoadPageRef(val receiver: FeedbackViewModel2) : (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.load(p1)
}
