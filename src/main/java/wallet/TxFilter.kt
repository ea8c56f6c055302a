/*
 * Holds a label, an optional reason and two boolean filter flags.
 */
package wallet

data class TxFilter(
    val label: String,
    val reason: String? = null,
    val withdrawOnly: Boolean = false,
    val otherOnly: Boolean = false
)
