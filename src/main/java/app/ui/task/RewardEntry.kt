package app.ui.task

import app.model.AdSlot

/** A reward slot together with its daily usage and availability. */
data class RewardEntry(
    val slot: AdSlot,
    val playable: Boolean,
    val dailyLimit: Int,
    val todayCount: Int,
    val unavailableReason: String?
)
