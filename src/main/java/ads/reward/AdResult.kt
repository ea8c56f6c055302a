package ads.reward

/**
 * 一次广告展示的结果。
 */
sealed class AdResult {

    /** 已展示（激励视频：已看完并获得奖励）。 */
    object AdResultSuccess : AdResult()

    /** 未能展示；[message] 直接提示给用户。 */
    data class AdResultError(val message: String) : AdResult()

    /** 用户中途关闭，未获得奖励。 */
    object AdResultDismissed : AdResult()
}
