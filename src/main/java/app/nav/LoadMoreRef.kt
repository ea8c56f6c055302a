/*
 * Wraps a FeedbackViewModel2 as a no-argument function that calls loadMore().
 */
package app.nav

import app.feedback.FeedbackViewModel2

class LoadMoreRef(val receiver: FeedbackViewModel2) : () -> Unit {
    override fun invoke() = receiver.loadMore()
}
