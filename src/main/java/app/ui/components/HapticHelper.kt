/*
 * Maps a primary and a secondary feedback intent to haptic calls on the wrapped view. Both go
 * through performFeedback, which picks between a newer constant and its fallback by the device SDK
 * level.
 */
package app.ui.components

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * 触觉反馈助手。API 30 起使用 CONFIRM / REJECT，低版本回退到旧的反馈常量。
 */
class HapticHelper(val view: View) {
    fun performPrimaryFeedback() {
        performFeedback(
            constant = HapticFeedbackConstants.CONFIRM,
            fallback = HapticFeedbackConstants.CONTEXT_CLICK,
        )
    }

    fun performFeedback(constant: Int, fallback: Int) {
        // The check covers any pair a caller passes. For example, on API 29
        // performSecondaryFeedback sends CLOCK_TICK, while on API 30 it sends REJECT.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) constant else fallback
        view.performHapticFeedback(type)
    }

    fun performSecondaryFeedback() {
        performFeedback(
            constant = HapticFeedbackConstants.REJECT,
            fallback = HapticFeedbackConstants.CLOCK_TICK,
        )
    }
}
