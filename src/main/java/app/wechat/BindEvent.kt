package app.wechat

/** 微信授权回调事件。 */
sealed interface BindEvent {
    /**
     * The answer of one auth request: [code] is WeChat's error code; with code 0 [message] carries
     * the auth code, otherwise WeChat's error text.
     */
    data class Failure(val code: Int, val message: String?) : BindEvent
}
