/*
 * Holds the records screen's list, rules, ad slot, busy item, feedback text and the ids targeted
 * by the cancel and expedite dialogs.
 */
package app.withdraw

import app.model.AdSlot
import app.model.WithdrawRules
import app.model.Withdrawal

data class WithdrawRecordsState(
    val loading: Boolean = true,
    val items: List<Withdrawal> = emptyList(),
    val rules: WithdrawRules? = null,
    val expediteSlot: AdSlot? = null,
    val busyId: String? = null,
    val error: String? = null,
    val message: String? = null,
    val confirmCancelId: String? = null,
    val confirmExpediteId: String? = null,
) {
    /**
     * Looked up by id on every read, so it turns null once a reload drops that record.
     */
    val confirmCancelItem get() = items.firstOrNull { it.id == confirmCancelId }
    val confirmExpediteItem get() = items.firstOrNull { it.id == confirmExpediteId }
}
