/*
 * Plays a sound and publishes a FeedbackState for each positive credit. tryAddCredit is the only
 * producer, and creditFlow is the read-only view that subscribers collect.
 */
package app.coins

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 金币反馈。
 *
 * 入账时播放音效，并把标签与数量发给订阅方。
 */
class CoinFeedback(
    private val sounds: SoundPlayer,
) {
    // 生产端只用 tryEmit，超过容量时丢弃最旧的事件，不阻塞后续金币。
    private val credits = MutableSharedFlow<FeedbackState>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Has no replay, so a subscriber sees only credits emitted after it starts collecting. With no
     * subscriber, an emitted credit is lost.
     */
    val creditFlow: SharedFlow<FeedbackState> = credits.asSharedFlow()

    /**
     * 尝试加入一笔金币。
     *
     * - amount <= 0：既不出声也不发出事件，返回 false。
     * - amount > 0：播放一次音效，并发出标签与数量，返回 true。
     */
    fun tryAddCredit(label: String, amount: Int): Boolean {
        if (amount <= 0) return false
        sounds.play()
        // With DROP_OLDEST, tryEmit never fails, so its result is ignored.
        credits.tryEmit(
            FeedbackState(label, amount),
        )
        return true
    }
}
