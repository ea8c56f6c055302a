package app.wechat

/** 发起微信授权后的状态。 */
sealed interface WeChatAuthState {
    /** The request went out; the answer comes as a [BindEvent]. */
    data object Pending : WeChatAuthState

    data class Failed(val message: String) : WeChatAuthState
}
