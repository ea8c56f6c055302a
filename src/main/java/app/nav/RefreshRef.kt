/*
 * Wraps a FeedbackViewModel2 as a no-argument function that calls refresh().
 */
package app.nav

import app.feedback.FeedbackViewModel2

class RefreshRef(val receiver: FeedbackViewModel2) : () -> Unit {
    override fun invoke() = receiver.refresh()
}
