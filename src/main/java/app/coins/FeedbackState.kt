/*
 * Holds the label and amount of one credit event.
 */
package app.coins

data class FeedbackState(val label: String, val amount: Int) {
    /**
     * Logs show the name CoinCredit, not FeedbackState.
     */
    override fun toString(): String = "CoinCredit(label=$label, amount=$amount)"
}
